// Part of the LeanCloud IM SDK stand-in: the in-memory server that the clients of this process
// share. It keeps the conversations (members, name, attributes, stored messages, how far each
// member has received and read) and runs every request on the main looper, the thread the real
// SDK calls back on, so its state needs no locks.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class IMServer {

    static final Map<String, Room> rooms = new LinkedHashMap<>();
    static final Map<String, AVIMClient> clients = new HashMap<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static class Room {
        String id = newId();
        String name;
        String creator;
        boolean isTransient;
        Map<String, Object> attributes = new HashMap<>();
        final List<String> members = new ArrayList<>();
        final List<AVIMMessage> messages = new ArrayList<>();
        final Map<String, Long> deliveredAt = new HashMap<>();
        final Map<String, Long> readAt = new HashMap<>();

        /** The latest time any member other than clientId reached in the given table. */
        long latestOfOthers(Map<String, Long> table, String clientId) {
            long latest = 0;
            for (Map.Entry<String, Long> entry : table.entrySet()) {
                if (!entry.getKey().equals(clientId) && entry.getValue() > latest) {
                    latest = entry.getValue();
                }
            }
            return latest;
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static void post(Runnable task) {
        mainHandler.post(task);
    }

    /** The open client of this id, or null when it is offline. */
    static AVIMClient online(String clientId) {
        AVIMClient client = clients.get(clientId);
        return client != null && client.isOpen ? client : null;
    }

    static AVIMException notOpen() {
        return new AVIMException(AVIMException.UNKNOWN, "client is not open");
    }
}
