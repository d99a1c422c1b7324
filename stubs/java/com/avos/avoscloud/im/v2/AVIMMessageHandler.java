// Stand-in for the LeanCloud IM SDK's AVIMMessageHandler: receives the messages other members send
// and the delivery receipts of one's own, on the main thread.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
