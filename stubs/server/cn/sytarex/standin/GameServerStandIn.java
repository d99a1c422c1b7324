// Stand-in for the app's game socket server, run on this machine by the start and by tests: an
// engine.io server (EngineIoStandIn) under the paths the app connects to, "/werewolf" for rooms and
// mini-games (GameSocketEngine.connectDefault) and "/connector" for the lobby's global socket. It
// frames as GameSocketEngine reads and writes: "2[kind, payload text, session id?]", kind "message"
// from the client, "response" (the answer to a request, with request_id set to its msg_id) or
// "message" (pushed) from the server, payload {type, payload, code, message, request_id, msg_time};
// every pushed message's payload carries its own msg_id (the rooms key their chat lists by it).
// A client that opens is sent "connect_info". "enter" seats it in the room its payload names
// (room_id, type; a new room when none is named: a mini-game's handshake says room_id=null), on
// its first seat neither taken nor locked, answered with the room as EnterRoomResult reads it,
// and the others there are told "join" (the
// lobby's "enter" seats no one); an "enter" to a room whose password (set by "change_password",
// "update_config" or "update_theme") it does not give is refused with code 1003; "leave", or the
// session going, tells them "leave"; "reenter" (back from a voice room's small window) is
// answered with the room as "enter" was, with the title and theme ("update_title",
// "update_theme") kept since. Every other request is answered with code 1000 and
// relayed as a message, with no game rules:
// - to the room's other members only: the answer is all the sender gets (its own "save" would
//   reopen the witch's dialog, its "poison" throw in handlePoison, its "start" start a game with
//   no role map: those messages are the server's, not echoes);
// - to the sender as well for the types in HEARD_BY_SENDER: the room's state changes whose
//   handlers change the sender's own screen only from the message (the werewolf prepare button
//   flips on "prepare", a voice or private room seat moves on "up_seat", a chat line shows on
//   "chat");
// - a target named in the payload (position, or user_id/uid/peer_id) is kept, its seat given as
//   position; without one, position is the sender's seat;
// - "up_seat", "down_seat" and "force_seat" move the member (the sender, or the target) to
//   dest_position, or to the first free seat (up) or place after the seats (down), and carry
//   user_id, position and dest_position; a move onto a taken or locked seat is refused (no
//   message); "kick_out" takes the target out of the room after it is told; "lock" and "unlock"
//   keep the room's locked_positions and carry them; "update_background" is kept as the room's
//   background (room_info.background in its config, as later enters read it); "update_config"
//   carries the room's config (its room_info with the password); "like_room" carries the
//   sender's userId; "add_friend" goes to the member it names only, as the sender's request
//   (user_id, name, avatar, position); a "chat" that names its users ("to": users, and
//   unseat_users for the members off the seats: a paper plane) goes to those only;
//   "send_gift" and "send_card" reach the room as the "chat"
//   line that carries the gift, {type, from, to} with the sender's and the target's (peer_id)
//   seats; "update_active_count" sets the room's seat count and goes out as "update_config";
//   "purchase_room" makes the sender the owner of the room ("purchased"), told
//   by "update_config" (audio rooms say purchase_room in their config).
// A request whose payload has a respond_id (the mini-game's "move" and "ready") is acknowledged
// with "msg_respond". The lobby's socket and those that carry a connector session id (the
// mini-games') get their answers and messages named "<type>_server", as those sockets wait for
// them.
package cn.sytarex.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServerStandIn extends EngineIoStandIn {

    private static final int SUCCESS = 1000;
    private static final int WRONG_PASSWORD = 1003;
    /**
     * Relayed to the sender too: its handlers take its own action from these (prepare, mute_all,
     * give_up_apply by its seat, seat moves by its user id), or show the room's change only then.
     */
    private static final Set<String> HEARD_BY_SENDER = new HashSet<String>(Arrays.asList("prepare", "unprepare",
            "speak", "unspeak", "chat", "mute_all", "unmute_all", "give_up_apply", "accept_free_mode", "kick_out",
            "lock", "unlock", "change_user_state", "up_seat", "down_seat", "force_seat", "change_password",
            "update_config", "update_theme", "update_title", "update_background", "enable_share_image",
            "handover_master", "show_emoticon", "show_game_emoticon", "like_room"));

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
        int seats;
        JSONObject background;
        String owner = "";
        final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
        final Set<Integer> locked = new TreeSet<Integer>();
        /** title, description, tag and tag_color, as "update_title" and "update_theme" leave them */
        final JSONObject theme = new JSONObject();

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
    private long lastMsgId;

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
        } else if ("reenter".equals(type) && member.room != null) {
            answer = enterResult(member.room, member);
        } else if (!"ping".equals(type) && member.room != null) {
            relay(member, type, payload);
        }
        if (payload.has("respond_id")) {
            push(member, "message", event("msg_respond", new JSONObject().put("respond_id", payload.get("respond_id"))));
        }
        JSONObject response = event(member.connector ? type + "_server" : type, answer)
                .put("code", code).put("message", message).put("request_id", request.optString("msg_id"));
        push(member, "response", response);
    }

    private JSONObject enter(Member member, JSONObject payload) throws JSONException {
        leave(member);
        String id = payload.optString("room_id");
        String type = payload.optString("type");
        if (id.isEmpty()) {
            id = String.valueOf(nextRoom++);
        }
        Room room = rooms.get(id);
        if (room != null && !room.password.isEmpty() && !room.password.equals(payload.optString("password"))) {
            return null;
        }
        if (room == null) {
            room = new Room(id, type, payload.optString("password"));
            room.theme.put("title", "房间 " + id);
            rooms.put(id, room);
        }
        int position = 0;
        while (room.members.containsKey(position) || room.locked.contains(position)) {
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
        tell(room.members.values(), "join", new JSONObject().put("user", member.user).put("position", position));
        room.members.put(position, member);
        return enterResult(room, member);
    }

    /** The game's own messages (start, assigned_role, sunset, ...): pushed to everyone in the room. */
    public synchronized void push(String roomId, String type, JSONObject payload) throws JSONException {
        tell(rooms.get(roomId).members.values(), type, payload);
    }

    /** The room as EnterRoomResult reads it: seats keyed from 0, the room's config, the voice server. */
    private JSONObject enterResult(Room room, Member self) throws JSONException {
        JSONObject users = new JSONObject();
        for (Map.Entry<Integer, Member> seat : room.members.entrySet()) {
            users.put(String.valueOf(seat.getKey()), seat.getValue().user);
        }
        JSONObject result = new JSONObject().put("room_id", room.id).put("password", room.password)
                .put("title", room.theme.getString("title")).put("min_user", room.seats).put("max_user", room.seats)
                .put("users", users).put("observers", new JSONObject())
                .put("locked_positions", new JSONArray(room.locked)).put("config", config(room));
        return new JSONObject().put("position", self.position).put("room", result)
                .put("media_server", new JSONObject().put("type", 0).put("media_server", mediaServer));
    }

    /** The room's config as EnterRoomResult.RoomConfig reads it, its room_info with the password. */
    private static JSONObject config(Room room) throws JSONException {
        String owner = "";
        for (Member member : room.members.values()) {
            owner = member.user.optBoolean("is_master") ? member.user.optString("id") : owner;
        }
        JSONObject roomInfo = new JSONObject().put("room_id", room.id).put("password", room.password)
                .put("owner_id", room.owner.isEmpty() ? owner : room.owner).put("level", "0").put("status", "waiting")
                .put("owner_type", room.owner.isEmpty() ? "" : "purchased")
                .put("background", room.background != null ? room.background
                        : new JSONObject().put("url", "").put("type", "").put("image_id", ""));
        return new JSONObject().put("type", room.type).put("max_user", room.seats).put("purchase_room", "audio".equals(room.type))
                .put("min_user", room.seats).put("active_count", room.seats).put("room_info", roomInfo)
                .put("theme", room.theme);
    }

    /** A room request as a message to the room (see the top of the file). */
    private void relay(Member member, String type, JSONObject payload) throws JSONException {
        Room room = member.room;
        JSONObject relayed = new JSONObject(payload.toString());
        relayed.remove("respond_id");
        // the member the request names: by user_id, uid or peer_id, else by position
        Member target = null;
        String targetId = payload.optString("user_id", payload.optString("uid", payload.optString("peer_id")));
        for (Member other : room.members.values()) {
            if (targetId.isEmpty() ? other.position == payload.optInt("position", -1)
                    : targetId.equals(other.user.optString("id"))) {
                target = other;
            }
        }
        relayed.put("position", target != null ? target.position : payload.optInt("position", member.position));
        if ("change_password".equals(type) || "update_theme".equals(type) || "update_config".equals(type)) {
            room.password = payload.optString("password", room.password);
        }
        if ("update_title".equals(type) || "update_theme".equals(type)) {
            for (String key : new String[] {"title", "description", "tag", "tag_color"}) {
                room.theme.put(key, payload.optString(key, room.theme.optString(key)));
            }
        }
        if ("update_active_count".equals(type) || "purchase_room".equals(type)) {
            room.seats = payload.optInt("count", room.seats);
            room.owner = "purchase_room".equals(type) ? member.user.optString("id") : room.owner;
            type = "update_config";
        }
        if ("update_config".equals(type)) {
            relayed.put("config", config(room));
        } else if ("send_gift".equals(type) || "send_card".equals(type)) {
            relayed.put("position", member.position).put("gift", new JSONObject()
                    .put("type", payload.optString("gift_type", payload.optString("card_type")))
                    .put("from", member.position).put("to", target != null ? target.position : -1));
            type = "chat";
        } else if ("like_room".equals(type)) {
            relayed.put("userId", member.user.optString("id"));
        } else if ("update_background".equals(type)) {
            room.background = new JSONObject().put("url", payload.optString("url"))
                    .put("type", payload.optString("type")).put("image_id", payload.optString("image_id"));
        } else if ("add_friend".equals(type)) {
            relayed.put("user_id", member.user.optString("id")).put("name", member.user.optString("name"))
                    .put("avatar", member.user.optString("avatar")).put("position", member.position);
        } else if ("lock".equals(type) || "unlock".equals(type)) {
            if ("lock".equals(type)) {
                room.locked.add(relayed.getInt("position"));
            } else {
                room.locked.remove(relayed.getInt("position"));
            }
            relayed.put("locked_positions", new JSONArray(room.locked));
        } else if (type.endsWith("_seat")) {
            Member mover = "up_seat".equals(type) ? member : target;
            int dest = payload.optInt("dest_position", -1);
            for (int free = "down_seat".equals(type) ? room.seats : 0; dest < 0; free++) {
                dest = room.members.containsKey(free) || room.locked.contains(free) ? -1 : free;
            }
            if (mover == null || room.members.containsKey(dest) || room.locked.contains(dest)
                    || "up_seat".equals(type) && dest >= room.seats) {
                return;
            }
            relayed.put("user_id", mover.user.optString("id")).put("position", mover.position).put("dest_position", dest);
            room.members.remove(mover.position);
            room.members.put(dest, mover);
            mover.position = dest;
            mover.user.put("position", dest);
        }
        List<Member> to = new ArrayList<Member>(room.members.values());
        JSONObject named = "chat".equals(type) ? payload.optJSONObject("to") : null;
        if ("add_friend".equals(type)) {
            to.retainAll(Collections.singletonList(target));
        } else if (named != null) {
            // a chat that names its users (a paper plane): to them, and to those off the seats if unseat_users
            String users = String.valueOf(named.optJSONArray("users"));
            for (Member other : room.members.values()) {
                if (!users.contains("\"id\":\"" + other.user.optString("id") + "\"")
                        && !(named.optBoolean("unseat_users") && other.position >= room.seats)) {
                    to.remove(other);
                }
            }
        } else if (!HEARD_BY_SENDER.contains(type)) {
            to.remove(member);
        }
        tell(to, type, relayed);
        if ("kick_out".equals(type) && target != null) {
            room.members.remove(target.position);
            target.room = null;
        }
    }

    private void leave(Member member) throws JSONException {
        Room room = member.room;
        if (room == null) {
            return;
        }
        room.members.remove(member.position);
        member.room = null;
        tell(room.members.values(), "leave", new JSONObject().put("position", member.position));
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
        }
    }

    /** A message to each of the members, under its own msg_id; "<type>_server" to the sockets that wait for those. */
    private void tell(Iterable<Member> to, String type, JSONObject payload) throws JSONException {
        payload.put("msg_id", ++lastMsgId);
        for (Member member : to) {
            push(member, "message", event(member.connector ? type + "_server" : type, payload));
        }
    }

    private static JSONObject event(String type, JSONObject payload) throws JSONException {
        return new JSONObject().put("type", type).put("payload", payload).put("msg_time", System.currentTimeMillis());
    }

    private static void push(Member member, String kind, JSONObject event) {
        member.session.sendText("2" + new JSONArray().put(kind).put(event.toString()));
    }
}
