package cybemex.project.common.exception;

/**
 * The server answered, but refused the call: the message is the server's own text, and the code
 * its response code where the caller kept it (0 otherwise).
 */
public class ApiFailedException extends Exception {

    private final int code;

    public ApiFailedException(String message) {
        this(0, message);
    }

    public ApiFailedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
