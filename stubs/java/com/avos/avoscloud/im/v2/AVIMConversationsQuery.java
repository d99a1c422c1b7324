// Stand-in for the LeanCloud IM SDK's AVIMConversationsQuery: finds stored conversations by
// objectId, name or attribute.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversationsQuery {

    private final AVIMClient client;
    private final Map<String, Object> conditions = new HashMap<>();

    AVIMConversationsQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationsQuery whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        IMServer.post(() -> {
            if (!client.isOpen) {
                callback.done(null, IMServer.notOpen());
                return;
            }
            List<AVIMConversation> found = new ArrayList<>();
            for (IMServer.Room room : IMServer.rooms.values()) {
                if (matches(room)) {
                    found.add(client.getConversation(room.id));
                }
            }
            callback.done(found, null);
        });
    }

    private boolean matches(IMServer.Room room) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            Object value;
            switch (condition.getKey()) {
                case "objectId":
                    value = room.id;
                    break;
                case "name":
                    value = room.name;
                    break;
                default:
                    // Every other key, with or without the attr. prefix, is read from the
                    // attributes, so conditions on SDK fields such as members or creator match
                    // nothing here.
                    value = room.attributes.get(condition.getKey().replaceFirst("^attr\\.", ""));
                    break;
            }
            if (value == null || !value.equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
