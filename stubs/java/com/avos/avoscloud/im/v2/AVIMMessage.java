// Stand-in for the LeanCloud IM SDK's AVIMMessage: id, conversation, sender, server time, status
// and delivery time of a message. The in-process server hands each receiver its own copy.
package com.avos.avoscloud.im.v2;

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

    AVIMMessage copy() {
        try {
            return (AVIMMessage) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
