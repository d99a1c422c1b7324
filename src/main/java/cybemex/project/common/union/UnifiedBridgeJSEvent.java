package cybemex.project.common.union;

/**
 * A command for the JS of the open web page (WebViewActivity passes it to sendNativeCommend).
 */
public class UnifiedBridgeJSEvent {

    private final String commend;

    public UnifiedBridgeJSEvent(String commend) {
        this.commend = commend;
    }

    public String getCommend() {
        return commend;
    }
}
