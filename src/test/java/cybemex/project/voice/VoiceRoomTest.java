package cybemex.project.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.appspot.apprtc.AppRTCClient;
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
import cybemex.project.RoomPeer;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.voice.activity.VoiceRoomActivity;
import cybemex.project.voice.manager.socketmanager.VoiceRoomAudioSocketManager;

/** The voice room as the lobby enters it, with a second user on the game socket stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VoiceRoomTest {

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
            try (RoomPeer peer = new RoomPeer(run.game.url(), null, "2001", "audio", "pass", "u10002", "月下")) {
                ScreenSteps.waitFor(() -> online.getText().toString().equals("2"));
                assertEquals("2", online.getText().toString());
            }
        }
    }

    /** The master's ban names chair 2: its user hears it, and the room's list tells who it was. */
    @Test
    public void aBanAimedAtChairTwoReachesTheUserOnChairTwo() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom pass audio 2001");
            Activity room = run.top();
            try (RoomPeer first = new RoomPeer(run.game.url(), null, "2001", "audio", "pass", "u10002", "月下")) {
                ScreenSteps.waitFor(() -> first.last("enter") != null);
                try (RoomPeer second = new RoomPeer(run.game.url(), null, "2001", "audio", "pass", "u10003", "星星")) {
                    ScreenSteps.waitFor(() -> second.last("enter") != null);
                    RoomSocketEngineHelper.sendBanMic(2);
                    ScreenSteps.waitFor(() -> second.last("change_user_state") != null && Screens.shows(room, "2号 星星 被禁麦"));
                    assertEquals(2, second.last("change_user_state").getJSONObject("payload").getInt("position"));
                    assertTrue(Screens.shows(room, "2号 星星 被禁麦"));
                }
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
