// Stand-in for the LeanCloud IM SDK's AVIMConversationEventHandler: told when the other members
// have received or read up to a later point of a conversation, on the main thread.
package com.avos.avoscloud.im.v2;

public abstract class AVIMConversationEventHandler {

    public void onLastDeliveredAtUpdated(AVIMClient client, AVIMConversation conversation) {
    }

    public void onLastReadAtUpdated(AVIMClient client, AVIMConversation conversation) {
    }
}
