package cybemex.project.common.exception;

/**
 * The request never got an answer from the server (no connection, timeout, unreadable reply).
 */
public class NetWorkException extends Exception {

    public NetWorkException() {
        super("网络异常");
    }

    public NetWorkException(Throwable cause) {
        super("网络异常", cause);
    }
}
