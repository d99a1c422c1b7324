// Stand-in for the LeanCloud IM SDK's AVIMMessageManager: where the app registers its message and
// conversation event handlers.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {

    static AVIMMessageHandler messageHandler;
    static AVIMConversationEventHandler conversationEventHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        messageHandler = handler;
    }

    public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }
}
