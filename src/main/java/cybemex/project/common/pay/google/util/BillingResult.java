package cybemex.project.common.pay.google.util;

/**
 * Outcome of a Google Play billing call: the billing response code (0 = OK; 1 user cancelled,
 * 3 billing unavailable, 7 item already owned, 8 item not owned, negative = helper errors) and a
 * message.
 */
public class BillingResult {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message == null || message.trim().isEmpty() ? "response " + response : message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
