package cybemex.project.common.exception;

/**
 * The server answered with success, but the answer could not be used.
 */
public class UnKnownException extends Exception {

    public UnKnownException() {
        super("未知错误");
    }
}
