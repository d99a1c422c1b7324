package cybemex.project;

import io.socket.engineio.client.Socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Another user's client of the game socket stand-in (engine.io, GameSocketEngine's framing): it
 * enters a room and keeps every message and answer it hears. A session id marks it as a
 * mini-game's socket (answers and messages named "<type>_server"); null for a room's.
 */
public class RoomPeer implements AutoCloseable {
    public final List<JSONObject> heard = new CopyOnWriteArrayList<>();
    private final Socket socket;
    private final String session;

    public RoomPeer(String url, String session, String roomId, String type, String password, String id, String name)
            throws Exception {
        this.session = session;
        Socket.Options options = new Socket.Options();
        options.path = "/werewolf";
        options.transports = new String[] {"polling"};
        options.query = "room_id=" + roomId + "&room_type=" + type;
        socket = new Socket(url, options);
        socket.on(Socket.EVENT_MESSAGE, args -> {
            try {
                heard.add(new JSONObject(new JSONArray(((String) args[0]).substring(1)).getString(1)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        socket.open();
        send("enter", new JSONObject().put("room_id", roomId).put("type", type).put("password", password)
                .put("user", new JSONObject().put("id", id).put("name", name).put("sex", 2)));
    }

    public void send(String type, JSONObject payload) throws Exception {
        JSONArray frame = new JSONArray().put("message").put(new JSONObject().put("type", type)
                .put("payload", payload).put("msg_id", type + System.nanoTime()).toString());
        socket.send("2" + (session == null ? frame : frame.put(session)));
    }

    /** The last message or answer of this type heard, or null. */
    public JSONObject last(String type) {
        JSONObject last = null;
        for (JSONObject message : heard) {
            last = type.equals(message.optString("type")) ? message : last;
        }
        return last;
    }

    @Override
    public void close() {
        socket.close();
    }
}
