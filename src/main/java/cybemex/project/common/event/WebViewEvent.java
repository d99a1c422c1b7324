package cybemex.project.common.event;

/**
 * Events for the in-app web pages.
 */
public class WebViewEvent {

    /** The outcome of a purchase started from a page: code 0 on success, -1 on failure. */
    public static class WebViewPayResultEvent {
        private final int code;
        private final String message;

        public WebViewPayResultEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
