package cybemex.project.common.exception;

/**
 * Thrown to leave a sequence of steps early, on purpose; the catcher skips the remaining steps.
 */
public class GoToException extends Exception {

    public GoToException() {
        super();
    }
}
