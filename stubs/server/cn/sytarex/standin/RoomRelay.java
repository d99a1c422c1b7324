// Stand-in for the app's voice-room signalling server, run on this machine by the tests: a plain
// relay between the clients of one room (no media). A client that enters a room gets a uuid; the
// others hear it come in, and the newcomer gets a "roomInfo" per member that names one end of a
// connector pair to offer on. Offers, answers and candidates go to the other end of their
// connector, "message" actions to the other members with the sender's uuid and user; a client that
// goes away is reported as leaving, and the peers of its connectors are released. Serves
// WebSocketRTCClient on a websocket (webSocketUrl); EngineIoStandIn brings SocketIORTCClient in.
package cn.sytarex.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps members and connector ends under the relay's own lock: open, receive and leave are
 * synchronized, while dropAll only copies the peers under that lock and closes them after
 * releasing it. Every incoming message is logged in received before anything else, so messages
 * from a peer that was never opened are kept there but not relayed. A connectorId is honoured only
 * when its end belongs to the sender. Each entry takes two fresh ids from the counter for every
 * member already in the room, with the newcomer's end in the offer role.
 */
public class RoomRelay implements AutoCloseable {
    /** MockWebServer logs every connection; only its warnings are kept. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    static {
        SERVER_LOG.setLevel(Level.WARNING);
    }


    /** One client connection, whatever carries it. */
    public interface Peer {
        void send(JSONObject message);

        void close();
    }

    private static class Member {
        final Peer peer;
        String room;
        String uuid;
        JSONObject user;
        JSONObject roomInfo;

        Member(Peer peer) {
            this.peer = peer;
        }
    }

    /** One end of a connector pair: the member owning this id, and the other end. */
    private static class End {
        final Member owner;
        final Member other;
        final int otherId;

        End(Member owner, Member other, int otherId) {
            this.owner = owner;
            this.other = other;
            this.otherId = otherId;
        }
    }

    /** Every message the relay received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    private final Map<Peer, Member> members = new HashMap<Peer, Member>();
    private final Map<Integer, End> ends = new HashMap<Integer, End>();
    private int nextConnector = 1;
    private final MockWebServer webSocketServer = new MockWebServer();

    public RoomRelay() throws IOException {
        webSocketServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketPeer());
            }
        });
        webSocketServer.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + webSocketServer.getPort() + "/room";
    }

    /** The messages received with this action. */
    public List<JSONObject> received(String action) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject message : received) {
            if (action.equals(message.optString("action"))) {
                result.add(message);
            }
        }
        return result;
    }

    /** Closes the connections of every member from the server's side. */
    public void dropAll() {
        List<Peer> peers;
        synchronized (this) {
            peers = new ArrayList<Peer>(members.keySet());
        }
        for (Peer peer : peers) {
            peer.close();
        }
    }

    public synchronized void open(Peer peer) {
        members.put(peer, new Member(peer));
        peer.send(message("canEnterRoom"));
    }

    public synchronized void receive(Peer peer, JSONObject message) throws JSONException {
        received.add(message);
        Member from = members.get(peer);
        if (from == null) {
            return;
        }
        String action = message.optString("action");
        End end = ends.get(message.optInt("connectorId", -1));
        if (end != null && end.owner != from) {
            end = null;
        }
        if ("enterRoom".equals(action)) {
            enter(from, message);
        } else if ("mediaOffer".equals(action) && end != null) {
            end.other.peer.send(roomInfo(end.other, from, end.otherId, "answer")
                    .put("sdpOffer", message.getJSONObject("sdpOffer").getString("sdp")));
        } else if ("directAnswers".equals(action) && end != null) {
            end.other.peer.send(message("answers").put("connectorId", end.otherId)
                    .put("answer", message.getJSONObject("answer").getString("sdp")));
        } else if ("iceCandidate".equals(action) && end != null) {
            end.other.peer.send(new JSONObject(message.toString()).put("connectorId", end.otherId));
        } else if ("message".equals(action) && from.room != null) {
            JSONObject relayed = new JSONObject(message.toString());
            JSONObject data = relayed.optJSONObject("data");
            relayed.put("data", (data != null ? data : new JSONObject())
                    .put("uuid", from.uuid).put("userInfo", from.user));
            sendToOthers(from, relayed);
        } else if (!"alive".equals(action) && from.room != null) {
            sendToOthers(from, message);
        }
    }

    public synchronized void leave(Peer peer) throws JSONException {
        Member gone = members.remove(peer);
        if (gone == null || gone.room == null) {
            return;
        }
        for (Integer id : new ArrayList<Integer>(ends.keySet())) {
            End end = ends.get(id);
            if (end != null && end.owner == gone) {
                ends.remove(id);
                ends.remove(end.otherId);
                end.other.peer.send(message("releasePeer").put("connectorId", end.otherId));
            }
        }
        sendToOthers(gone, message("userLeave").put("user_info",
                new JSONObject().put("leaveUser", gone.user).put("uid", gone.uuid)));
    }

    private void enter(Member member, JSONObject message) throws JSONException {
        member.roomInfo = message.getJSONObject("roomInfo");
        member.room = member.roomInfo.getString("id");
        member.uuid = UUID.randomUUID().toString();
        member.user = message.getJSONObject("userInfo").put("uuid", member.uuid);
        member.peer.send(message("message").put("type", "uuid").put("data", member.uuid));
        sendToOthers(member, message("commingRoom").put("roomInfo", member.roomInfo).put("userInfo", member.user));
        for (Member other : others(member)) {
            int id = nextConnector++;
            int otherId = nextConnector++;
            ends.put(id, new End(member, other, otherId));
            ends.put(otherId, new End(other, member, id));
            member.peer.send(roomInfo(member, other, id, "offer"));
        }
    }

    private JSONObject roomInfo(Member self, Member to, int connectorId, String role) throws JSONException {
        JSONArray users = new JSONArray().put(self.user);
        for (Member other : others(self)) {
            users.put(other.user);
        }
        return message("roomInfo").put("roomInfo", self.roomInfo).put("self", self.user).put("toUserInfo", to.user)
                .put("userList", users).put("role", role).put("connectorId", connectorId);
    }

    private List<Member> others(Member member) {
        List<Member> result = new ArrayList<Member>();
        for (Member other : members.values()) {
            if (other != member && member.room != null && member.room.equals(other.room)) {
                result.add(other);
            }
        }
        return result;
    }

    private void sendToOthers(Member from, JSONObject message) {
        for (Member other : others(from)) {
            other.peer.send(message);
        }
    }

    private static JSONObject message(String action) {
        try {
            return new JSONObject().put("action", action);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private class WebSocketPeer extends WebSocketListener implements Peer {
        private WebSocket socket;

        @Override
        public void send(JSONObject message) {
            socket.send(message.toString());
        }

        @Override
        public void close() {
            socket.close(1000, "closed by server");
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            open(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                receive(this, new JSONObject(text));
            } catch (JSONException e) {
                throw new IllegalArgumentException(text, e);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            try {
                leave(this);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        dropAll();
        webSocketServer.shutdown();
    }
}
