// Stand-in for the LeanCloud IM SDK's AVIMMessage: id, conversation, sender, server time, status
// and delivery time of a message. The in-process server hands each receiver its own copy.
package com.avos.avoscloud.im.v2;

import java.io.IOException;

public class AVIMMessage implements Cloneable {

    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent,
        AVIMMessageStatusReceipt, AVIMMessageStatusFailed
    }

    String messageId;
    String conversationId;
    String from;
    long timestamp;
    long deliveredAt;
    AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public String getMessageId() {
        return messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    /**
     * The copy the server keeps of a message being sent, which receivers and the history get
     * copies of; a file message puts its file on the server first.
     */
    protected AVIMMessage serverCopy() throws IOException {
        return copy();
    }

    AVIMMessage copy() {
        try {
            return (AVIMMessage) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
