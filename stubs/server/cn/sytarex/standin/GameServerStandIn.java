// Stand-in for the app's game socket server, run on this machine by the start and by tests: an
// engine.io server (EngineIoStandIn) under the paths the app connects to, "/werewolf" for rooms and
// mini-games (GameSocketEngine.connectDefault) and "/connector" for the lobby's global socket. It
// frames as GameSocketEngine reads and writes: "2[kind, payload text, session id?]", kind "message"
// from the client, "response" (the answer to a request, with request_id set to its msg_id) or
// "message" (pushed) from the server, payload {type, payload, code, message, request_id, msg_time}.
// A client that opens is sent "connect_info". "enter" seats it in the room of its handshake
// (room_id, room_type; a new room when none is named), answered with the room as EnterRoomResult
// reads it, and the others there are told "join" (the lobby's "enter" seats no one); an "enter"
// to a room whose password ("change_password" sets it) it does not give is refused with code
// 1003; "leave", or
// the session going, tells them "leave"; every other request is answered with code 1000 and
// relayed to the room as a message with the sender's position. The lobby's socket and those that
// carry a connector session id (the mini-games') get their answers named "<type>_server", as
// those sockets wait for them.
package cn.sytarex.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServerStandIn extends EngineIoStandIn {

    private static final int SUCCESS = 1000;
    private static final int WRONG_PASSWORD = 1003;

    private static class Member {
        final Session session;
        boolean connector;
        Room room;
        int position;
        JSONObject user;

        Member(Session session) {
            this.session = session;
        }
    }

    private static class Room {
        final String id;
        final String type;
        String password;
        final int seats;
        final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();

        Room(String id, String type, String password) {
            this.id = id;
            this.type = type;
            this.password = password;
            // "simple_9" seats 9; voice and private rooms 9 (the master's and 8); other rooms 12
            String count = type.replaceFirst("^.*_(\\d+)$", "$1");
            this.seats = !count.equals(type) ? Integer.parseInt(count)
                    : "audio".equals(type) || "privacy".equals(type) ? 9 : 12;
        }
    }

    /** Every request received, {type, payload, msg_id} and the path of its socket, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    private final String mediaServer;
    private final Map<Session, Member> members = new LinkedHashMap<Session, Member>();
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private int nextRoom = 1001;

    /** mediaServer: the voice server's URL handed to each room's members (RoomRelay). */
    public GameServerStandIn(String mediaServer) throws IOException {
        super("/werewolf", "/connector");
        this.mediaServer = mediaServer;
    }

    /** The requests received with this type. */
    public List<JSONObject> received(String type) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject request : received) {
            if (type.equals(request.optString("type"))) {
                result.add(request);
            }
        }
        return result;
    }

    @Override
    protected synchronized void opened(Session session) throws JSONException {
        Member member = new Member(session);
        member.connector = "/connector".equals(session.path);
        members.put(session, member);
        push(member, "message", event("connect_info", new JSONObject().put("connect_id", session.sid)));
    }

    @Override
    protected synchronized void closed(Session session) throws JSONException {
        Member member = members.remove(session);
        if (member != null) {
            leave(member);
        }
    }

    @Override
    protected synchronized void received(Session session, String text) throws JSONException {
        Member member = members.get(session);
        JSONArray frame = new JSONArray(text.replaceFirst("^\\d+", ""));
        JSONObject request = new JSONObject(frame.getString(1));
        received.add(new JSONObject(request.toString()).put("path", session.path));
        if (member == null || "msg_respond".equals(request.optString("type"))) {
            return;
        }
        if (frame.length() > 2 && frame.optString(2).length() > 0) {
            member.connector = true;
        }
        String type = request.getString("type");
        JSONObject payload = request.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        JSONObject answer = new JSONObject();
        int code = SUCCESS;
        String message = "";
        if ("enter".equals(type) && !"/connector".equals(session.path)) {
            answer = enter(member, payload);
            if (answer == null) {
                answer = new JSONObject();
                code = WRONG_PASSWORD;
                message = "房间密码错误";
            }
        } else if ("leave".equals(type)) {
            leave(member);
        } else if (!"ping".equals(type) && member.room != null) {
            if ("change_password".equals(type)) {
                member.room.password = payload.optString("password");
            }
            JSONObject relayed = new JSONObject(payload.toString()).put("position", member.position);
            for (Member other : member.room.members.values()) {
                push(other, "message", event(type, relayed));
            }
        }
        JSONObject response = event(member.connector ? type + "_server" : type, answer)
                .put("code", code).put("message", message).put("request_id", request.optString("msg_id"));
        push(member, "response", response);
    }

    private JSONObject enter(Member member, JSONObject payload) throws JSONException {
        leave(member);
        String id = payload.optString("room_id", member.session.param("room_id"));
        String type = payload.optString("type", member.session.param("room_type"));
        if (id.isEmpty()) {
            id = String.valueOf(nextRoom++);
        }
        Room room = rooms.get(id);
        if (room != null && !room.password.isEmpty() && !room.password.equals(payload.optString("password"))) {
            return null;
        }
        if (room == null) {
            room = new Room(id, type, payload.optString("password"));
            rooms.put(id, room);
        }
        int position = 0;
        while (room.members.containsKey(position)) {
            position++;
        }
        JSONObject user = payload.optJSONObject("user");
        member.user = new JSONObject().put("id", user == null ? "" : user.optString("id"))
                .put("name", user == null ? "" : user.optString("name"))
                .put("sex", user == null ? 0 : user.optInt("sex"))
                .put("avatar", user == null ? "" : user.optString("avatar"))
                .put("experience", String.valueOf(user == null ? 0 : user.optInt("experience")))
                .put("level", "1").put("position", position).put("is_master", room.members.isEmpty())
                .put("enter_time", String.valueOf(System.currentTimeMillis())).put("status", "online");
        member.room = room;
        member.position = position;
        for (Member other : room.members.values()) {
            push(other, "message", event("join", new JSONObject().put("user", member.user).put("position", position)));
        }
        room.members.put(position, member);
        return enterResult(room, member);
    }

    /** The game's own messages (start, assigned_role, sunset, ...): pushed to everyone in the room. */
    public synchronized void push(String roomId, String type, JSONObject payload) throws JSONException {
        for (Member member : rooms.get(roomId).members.values()) {
            push(member, "message", event(type, payload));
        }
    }

    /** The room as EnterRoomResult reads it: seats keyed from 0, the room's config, the voice server. */
    private JSONObject enterResult(Room room, Member self) throws JSONException {
        JSONObject users = new JSONObject();
        String owner = "";
        for (Map.Entry<Integer, Member> seat : room.members.entrySet()) {
            users.put(String.valueOf(seat.getKey()), seat.getValue().user);
            if (seat.getValue().user.optBoolean("is_master")) {
                owner = seat.getValue().user.optString("id");
            }
        }
        JSONObject roomInfo = new JSONObject().put("room_id", room.id).put("password", room.password)
                .put("owner_id", owner).put("level", "0").put("status", "waiting")
                .put("background", new JSONObject().put("url", "").put("type", "").put("image_id", ""));
        JSONObject config = new JSONObject().put("type", room.type).put("max_user", room.seats)
                .put("min_user", room.seats).put("active_count", room.seats).put("room_info", roomInfo)
                .put("theme", new JSONObject().put("title", "房间 " + room.id));
        JSONObject result = new JSONObject().put("room_id", room.id).put("password", room.password)
                .put("title", "房间 " + room.id).put("min_user", room.seats).put("max_user", room.seats)
                .put("users", users).put("observers", new JSONObject())
                .put("locked_positions", new JSONArray()).put("config", config);
        return new JSONObject().put("position", self.position).put("room", result)
                .put("media_server", new JSONObject().put("type", 0).put("media_server", mediaServer));
    }

    private void leave(Member member) throws JSONException {
        Room room = member.room;
        if (room == null) {
            return;
        }
        room.members.remove(member.position);
        member.room = null;
        for (Member other : room.members.values()) {
            push(other, "message", event("leave", new JSONObject().put("position", member.position)));
        }
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
        }
    }

    private static JSONObject event(String type, JSONObject payload) throws JSONException {
        return new JSONObject().put("type", type).put("payload", payload).put("msg_time", System.currentTimeMillis());
    }

    private static void push(Member member, String kind, JSONObject event) {
        member.session.sendText("2" + new JSONArray().put(kind).put(event.toString()));
    }
}
