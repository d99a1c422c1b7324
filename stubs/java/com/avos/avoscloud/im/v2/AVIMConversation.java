// Stand-in for the LeanCloud IM SDK's AVIMConversation: one client's view of a stored
// conversation. Sending stores the message (unless transient; a file message's file is copied to
// the server's files and the copies carry its URL) and hands a copy to every other
// member whose client is open, through the registered AVIMMessageHandler; with a receipt asked
// for, the sender then hears that it was delivered. Reading tells the other members how far it
// was read.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AVIMConversation {

    private static final int DEFAULT_LIMIT = 20;

    private final AVIMClient client;
    private final String conversationId;
    private int unreadCount;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    private IMServer.Room room() {
        return IMServer.rooms.get(conversationId);
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getName() {
        IMServer.Room room = room();
        return room == null ? null : room.name;
    }

    public String getCreator() {
        IMServer.Room room = room();
        return room == null ? null : room.creator;
    }

    public Object getAttribute(String key) {
        IMServer.Room room = room();
        return room == null ? null : room.attributes.get(key);
    }

    public List<String> getMembers() {
        IMServer.Room room = room();
        return room == null ? new ArrayList<>() : new ArrayList<>(room.members);
    }

    public boolean isTransient() {
        IMServer.Room room = room();
        return room != null && room.isTransient;
    }

    /**
     * The count lives only in this object and starts at 0 for each new client view, unlike the
     * SDK, which also receives unread counts from the server after login.
     */
    public int getUnreadMessagesCount() {
        return unreadCount;
    }

    /** When another member last received a message of this conversation. */
    public long getLastDeliveredAt() {
        IMServer.Room room = room();
        return room == null ? 0 : room.latestOfOthers(room.deliveredAt, client.getClientId());
    }

    /** When another member last read this conversation. */
    public long getLastReadAt() {
        IMServer.Room room = room();
        return room == null ? 0 : room.latestOfOthers(room.readAt, client.getClientId());
    }

    public void sendMessage(final AVIMMessage message, final AVIMMessageOption option,
                            final AVIMConversationCallback callback) {
        message.conversationId = conversationId;
        message.from = client.getClientId();
        message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending;
        final boolean isTransient = option != null && option.isTransient();
        final boolean receipt = option != null && option.isReceipt();
        IMServer.post(() -> {
            IMServer.Room room = room();
            AVIMException error = null;
            if (!client.isOpen) {
                error = IMServer.notOpen();
            } else if (room == null || !room.members.contains(client.getClientId())) {
                error = new AVIMException(AVIMException.OBJECT_NOT_FOUND, "not a member of this conversation");
            }
            if (error != null) {
                message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
                callback.done(error);
                return;
            }
            message.messageId = IMServer.newId();
            // The time comes from this device's clock, whereas the SDK gives a sent message the
            // timestamp its server assigns.
            message.timestamp = System.currentTimeMillis();
            final AVIMMessage stored;
            try {
                stored = message.serverCopy();
            } catch (IOException e) {
                message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
                callback.done(new AVIMException(AVIMException.UNKNOWN, "file not uploaded: " + e.getMessage()));
                return;
            }
            message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
            stored.status = message.status;
            if (!isTransient && !room.isTransient) {
                room.messages.add(stored);
            }
            callback.done(null);
            IMServer.post(() -> deliver(room, stored, message, isTransient, receipt));
        });
    }

    private void deliver(IMServer.Room room, AVIMMessage stored, AVIMMessage sent, boolean isTransient, boolean receipt) {
        boolean delivered = false;
        for (String member : new ArrayList<>(room.members)) {
            AVIMClient receiver = IMServer.online(member);
            // Members whose client is not open in this process are skipped and never get this
            // message afterwards, while the SDK hands missed messages to a client when it next
            // logs in.
            if (receiver == null || member.equals(client.getClientId())) {
                continue;
            }
            AVIMConversation conversation = receiver.getConversation(conversationId);
            AVIMMessage copy = stored.copy();
            copy.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusNone;
            if (!isTransient) {
                conversation.unreadCount++;
                room.deliveredAt.put(member, System.currentTimeMillis());
                delivered = true;
            }
            if (AVIMMessageManager.messageHandler != null) {
                AVIMMessageManager.messageHandler.onMessage(copy, conversation, receiver);
            }
        }
        if (receipt && delivered) {
            long now = System.currentTimeMillis();
            sent.deliveredAt = now;
            sent.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt;
            stored.deliveredAt = now;
            stored.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt;
            if (AVIMMessageManager.messageHandler != null) {
                AVIMMessageManager.messageHandler.onMessageReceipt(sent, this, client);
            }
            if (AVIMMessageManager.conversationEventHandler != null) {
                AVIMMessageManager.conversationEventHandler.onLastDeliveredAtUpdated(client, this);
            }
        }
    }

    /** Marks everything read and tells the other open members. */
    public void read() {
        IMServer.post(() -> {
            IMServer.Room room = room();
            if (room == null) {
                return;
            }
            unreadCount = 0;
            room.readAt.put(client.getClientId(), System.currentTimeMillis());
            for (String member : room.members) {
                AVIMClient other = IMServer.online(member);
                if (other != null && other != client && AVIMMessageManager.conversationEventHandler != null) {
                    AVIMMessageManager.conversationEventHandler.onLastReadAtUpdated(other, other.getConversation(conversationId));
                }
            }
        });
    }

    /** The latest stored messages, oldest first. */
    public void queryMessages(AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, DEFAULT_LIMIT, callback);
    }

    /** Up to limit stored messages sent before timestamp (not the message msgId), oldest first. */
    public void queryMessages(final String msgId, final long timestamp, final int limit,
                              final AVIMMessagesQueryCallback callback) {
        IMServer.post(() -> {
            IMServer.Room room = room();
            if (!client.isOpen || room == null) {
                callback.done(null, room == null ? new AVIMException(AVIMException.OBJECT_NOT_FOUND, "no such conversation") : IMServer.notOpen());
                return;
            }
            List<AVIMMessage> found = new ArrayList<>();
            for (int i = room.messages.size() - 1; i >= 0 && found.size() < limit; i--) {
                AVIMMessage message = room.messages.get(i);
                if (message.timestamp <= timestamp && !message.messageId.equals(msgId)) {
                    AVIMMessage copy = message.copy();
                    if (!client.getClientId().equals(copy.from)) {
                        copy.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusNone;
                    }
                    found.add(copy);
                }
            }
            Collections.reverse(found);
            callback.done(found, null);
        });
    }

    /** Members and attributes are read from the server on each call, so there is nothing to fetch. */
    public void fetchInfoInBackground(final AVIMConversationCallback callback) {
        IMServer.post(() -> callback.done(room() == null ? new AVIMException(AVIMException.OBJECT_NOT_FOUND, "no such conversation") : null));
    }

    public void addMembers(final List<String> members, final AVIMConversationCallback callback) {
        IMServer.post(() -> {
            IMServer.Room room = room();
            if (!client.isOpen || room == null) {
                callback.done(room == null ? new AVIMException(AVIMException.OBJECT_NOT_FOUND, "no such conversation") : IMServer.notOpen());
                return;
            }
            for (String member : members) {
                if (!room.members.contains(member)) {
                    room.members.add(member);
                }
            }
            callback.done(null);
        });
    }

    public void kickMembers(final List<String> members, final AVIMConversationCallback callback) {
        IMServer.post(() -> {
            IMServer.Room room = room();
            if (!client.isOpen || room == null) {
                callback.done(room == null ? new AVIMException(AVIMException.OBJECT_NOT_FOUND, "no such conversation") : IMServer.notOpen());
                return;
            }
            room.members.removeAll(members);
            callback.done(null);
        });
    }
}
