package cybemex.project.common;

/**
 * The global service as the mini-game handler knows it.
 */
public interface GlobalService2 extends IGlobalService {
}
