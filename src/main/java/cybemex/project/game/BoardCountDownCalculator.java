/*
 * Declares an empty public interface with no methods or constants.
 */
package cybemex.project.game;

public interface BoardCountDownCalculator {
}
