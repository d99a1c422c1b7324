package cybemex.project.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.appspot.apprtc.AppRTCClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.webrtc.SessionDescription;

import cn.cybemex.werewolfChina.R;
import cn.sytarex.connect.model.RtcRoom;
import cn.sytarex.connector.WebSocketRTCClient;
import cn.sytarex.orbit.Calls;
import cn.sytarex.orbit.manager.OrbitRoomTest;
import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;
import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.ScreenSteps;
import cybemex.project.voice.activity.VoiceRoomActivity;
import cybemex.project.voice.manager.socketmanager.VoiceRoomAudioSocketManager;
import io.socket.engineio.client.Socket;

/** The voice room as the lobby enters it, with a second user on the game socket stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VoiceRoomTest {

    /** Another user's client of the game socket server (engine.io, the app's framing). */
    static class Peer implements AutoCloseable {
        final List<JSONObject> heard = new CopyOnWriteArrayList<>();
        final Socket socket;

        Peer(String url, String roomId, String type, String id, String name) throws Exception {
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
            send("enter", new JSONObject().put("room_id", roomId).put("type", type).put("password", "pass")
                    .put("user", new JSONObject().put("id", id).put("name", name).put("sex", 2)));
        }

        void send(String type, JSONObject payload) throws Exception {
            socket.send("2" + new JSONArray().put("message").put(new JSONObject().put("type", type)
                    .put("payload", payload).put("msg_id", type + System.nanoTime()).toString()));
        }

        @Override
        public void close() {
            socket.close();
        }
    }

    static List<String> chairNames(Activity room) {
        List<String> names = new ArrayList<>();
        collect(room.getWindow().getDecorView(), names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        if (view.getId() == R.id.tv_chair_name) {
            names.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), names);
        }
    }

    /** V1: the lobby enters a voice room; its screen shows the room, a second user joining counts online. */
    @Test
    public void enteredVoiceRoomShowsTheRoomAndCountsASecondUserJoining() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom pass audio 2001");
            Activity room = run.top();
            assertEquals(VoiceRoomActivity.class, room.getClass());
            assertEquals("房间 2001", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("小狼", chairNames(room).get(0));
            TextView online = room.findViewById(R.id.tv_online_number);
            try (Peer peer = new Peer(run.game.url(), "2001", "audio", "10002", "月下")) {
                ScreenSteps.waitFor(() -> online.getText().toString().equals("2"));
                assertEquals("2", online.getText().toString());
            }
        }
    }

    /** Push-to-talk with a second client in the voice relay: the microphone is open only while the speak button is held. */
    @Test
    public void theMicrophoneIsOpenOnlyWhileTheSpeakButtonIsHeld() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            User user = new User();
            user.setID("10002");
            Calls heard = new Calls();
            WebSocketRTCClient other = new WebSocketRTCClient(
                    Calls.listener(AppRTCClient.SignalingEvents.class, heard), user, run.relay.webSocketUrl());
            other.connectToRoom(new RoomInfo("2001", "2001", RoomInfo.TYPE_AUDIO));
            Calls.waitFor("the other client entered", () -> run.relay.received("enterRoom").size() == 1);
            run.call("rnEnterRoom pass audio 2001");
            OrbitRoomTest.assertMuted(run.relay, 1, true);
            // the other client answers the app's offer, and the app counts its audio connected
            RtcRoom offer = (RtcRoom) heard.await("onConnectedToRoom")[0];
            other.sendAnswerSdp(offer.getConnectorId(), new SessionDescription(SessionDescription.Type.ANSWER,
                    offer.getSdpOffer().replace("sendrecv", "recvonly")));
            ScreenSteps.waitFor(() -> VoiceRoomAudioSocketManager.getInstance().isConnected());

            View speak = run.top().findViewById(R.id.speak_by_mouth);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            OrbitRoomTest.assertMuted(run.relay, 2, false);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            OrbitRoomTest.assertMuted(run.relay, 3, true);
            other.disconnectFromRoom();
        }
    }
}
