// Stand-in for the LeanCloud IM SDK's AVIMClient: one IM identity. Clients opened in this process
// share the in-memory IMServer, so conversations and messages really pass between them.
package com.avos.avoscloud.im.v2;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AVIMClient {

    private final String clientId;
    boolean isOpen;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = IMServer.clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            IMServer.clients.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Opening only checks for a non-empty id and needs no login or connection, whereas the SDK's
     * open logs in to the LeanCloud service and can fail on the network.
     */
    public void open(final AVIMClientCallback callback) {
        IMServer.post(() -> {
            if (TextUtils.isEmpty(clientId)) {
                callback.done(this, new AVIMException(AVIMException.UNKNOWN, "client id is empty"));
                return;
            }
            isOpen = true;
            callback.done(this, null);
        });
    }

    public void close(final AVIMClientCallback callback) {
        IMServer.post(() -> {
            isOpen = false;
            if (callback != null) {
                callback.done(this, null);
            }
        });
    }

    /**
     * The creator is always a member. With isUnique, a stored conversation with exactly the same
     * members is returned instead of a new one.
     */
    public void createConversation(List<String> members, final String name, final Map<String, Object> attributes,
                                   final boolean isTransient, final boolean isUnique,
                                   final AVIMConversationCreatedCallback callback) {
        final List<String> all = new ArrayList<>(members);
        if (!all.contains(clientId)) {
            all.add(clientId);
        }
        IMServer.post(() -> {
            if (!isOpen) {
                callback.done(null, IMServer.notOpen());
                return;
            }
            if (isUnique) {
                for (IMServer.Room room : IMServer.rooms.values()) {
                    if (!room.isTransient && new HashSet<>(room.members).equals(new HashSet<>(all))) {
                        callback.done(getConversation(room.id), null);
                        return;
                    }
                }
            }
            IMServer.Room room = new IMServer.Room();
            room.name = name;
            room.creator = clientId;
            room.isTransient = isTransient;
            if (attributes != null) {
                room.attributes.putAll(attributes);
            }
            room.members.addAll(all);
            IMServer.rooms.put(room.id, room);
            callback.done(getConversation(room.id), null);
        });
    }

    /** This client's view of a stored conversation, the same object on every call. */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (conversations) {
            AVIMConversation conversation = conversations.get(conversationId);
            if (conversation == null) {
                conversation = new AVIMConversation(this, conversationId);
                conversations.put(conversationId, conversation);
            }
            return conversation;
        }
    }

    public AVIMConversationsQuery getConversationsQuery() {
        return new AVIMConversationsQuery(this);
    }
}
