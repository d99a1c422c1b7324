package cybemex.project.common.event;

import com.toolkit.callback.ValueCallback;

/**
 * Events about the room sockets. intent is the socket's type ("werewolf", "audio", "mini_game"...),
 * so that each screen picks the events of its own socket.
 */
public class SocketEvent {

    /** The socket was disconnected (action 1) or connected again (action 2). */
    public static class SocketConnectStateEvent {
        private final String intent;
        private final int action;

        public SocketConnectStateEvent(String intent, int action) {
            this.intent = intent;
            this.action = action;
        }

        public String getIntent() {
            return intent;
        }

        public int getAction() {
            return action;
        }
    }

    /** The socket gave up reconnecting; code is the close code (0 when the attempts ran out). */
    public static class ReConnectedFailedEvent {
        private final String intent;
        private final int code;

        public ReConnectedFailedEvent(String intent, int code) {
            this.intent = intent;
            this.code = code;
        }

        public String getIntent() {
            return intent;
        }
    }

    /**
     * Asks the room to send a gift to a user over its socket; the callbacks get the server's
     * answer or failure message.
     */
    public static class SocketSendGiftEvent {
        private final String peer_id;
        private final String gift_type;
        private final ValueCallback<String> successCallBack;
        private final ValueCallback<String> failedCallBack;

        public SocketSendGiftEvent(String peer_id, String gift_type, ValueCallback<String> successCallBack,
                                   ValueCallback<String> failedCallBack) {
            this.peer_id = peer_id;
            this.gift_type = gift_type;
            this.successCallBack = successCallBack;
            this.failedCallBack = failedCallBack;
        }

        public String getPeer_id() {
            return peer_id;
        }

        public String getGift_type() {
            return gift_type;
        }

        public ValueCallback<String> getSuccessCallBack() {
            return successCallBack;
        }

        public ValueCallback<String> getFailedCallBack() {
            return failedCallBack;
        }
    }

    /** As SocketSendGiftEvent, for a card (a class of its own: the gift handlers must not see it). */
    public static class SocketSendCardEvent {
        private final String peer_id;
        private final String gift_type;
        private final ValueCallback<String> successCallBack;
        private final ValueCallback<String> failedCallBack;

        public SocketSendCardEvent(String peer_id, String card_type, ValueCallback<String> successCallBack,
                                   ValueCallback<String> failedCallBack) {
            this.peer_id = peer_id;
            this.gift_type = card_type;
            this.successCallBack = successCallBack;
            this.failedCallBack = failedCallBack;
        }

        public String getPeer_id() {
            return peer_id;
        }

        public String getGift_type() {
            return gift_type;
        }

        public ValueCallback<String> getSuccessCallBack() {
            return successCallBack;
        }

        public ValueCallback<String> getFailedCallBack() {
            return failedCallBack;
        }
    }
}
