/*
 * The servers start once for the class: a RoomRelay, and an engine serving socket.io in front of
 * it. A client on engine.url() and one on the relay's websocket URL therefore reach the same
 * rooms. alice is the OrbitManager singleton, bob is a second manager built for each test, and the
 * RoomListener calls each of them gets are recorded in aliceSees and bobSees. Tests act through
 * the managers or a SocketIORTCClient and check both the listener calls and the messages the relay
 * has received. The relay's record grows across tests, so tests take a count before acting and
 * look only past it.
 */
package cn.sytarex.orbit.manager;

import static cn.sytarex.orbit.Calls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sytarex.connector.SocketIORTCClient;
import cn.sytarex.orbit.Calls;
import cn.sytarex.orbit.PeerConnectionManager;
import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;
import cn.sytarex.standin.EngineIoStandIn;
import cn.sytarex.standin.RoomRelay;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.appspot.apprtc.AppRTCClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.AudioTrack;
import org.webrtc.voiceengine.WebRtcAudioRecord;

import cybemex.project.AppTestRunner;
import cybemex.project.ScreenSteps;

@RunWith(AppTestRunner.class)
public class OrbitRoomTest {
    /**
     * Shared by every test and never reset between them.
     */
    static RoomRelay relay;
    static EngineIoStandIn engine;
    /**
     * The singleton carries over from test to test; bob is new for each one.
     */
    OrbitManager alice = OrbitManager.getInstance();
    OrbitManager bob;
    Calls aliceSees = new Calls();
    Calls bobSees = new Calls();

    @BeforeClass
    public static void startServers() throws Exception {
        relay = new RoomRelay();
        engine = new EngineIoStandIn(relay);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // The engine closes first, as it sits in front of the relay.
        engine.close();
        relay.close();
    }

    /** Each client sets up Orbit as the app does; bob is a second app-side client in this process. */
    @Before
    public void setUpClients() throws Exception {
        // The constructor is private, so it is opened by reflection to get a manager separate from
        // the singleton.
        Constructor<OrbitManager> constructor = OrbitManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        bob = constructor.newInstance();
        alice.initAVManager(RuntimeEnvironment.getApplication(), true);
        bob.initAVManager(RuntimeEnvironment.getApplication(), true);
        alice.initAudioSource();
    }

    static OrbitRoomConfig config(String roomId, String server, String userId) {
        User user = new User();
        user.setID(userId);
        user.setName(userId);
        OrbitRoomConfig config = new OrbitRoomConfig();
        config.setRoomId(roomId);
        config.setRoomServer(server);
        config.setUser(user);
        return config;
    }

    /**
     * Counts enterRoom messages for one room id; in the drop test, alice's first entry and her
     * entry again after reconnecting give 2.
     */
    static int entered(String roomId) {
        int count = 0;
        for (JSONObject message : relay.received("enterRoom")) {
            count += roomId.equals(message.optJSONObject("roomInfo").optString("id")) ? 1 : 0;
        }
        return count;
    }

    /**
     * Mute reports are the message entries of type stateChange, in the order the relay got them.
     */
    public static List<JSONObject> mutes(RoomRelay relay) {
        List<JSONObject> mutes = new ArrayList<JSONObject>();
        for (JSONObject message : relay.received("message")) {
            if ("stateChange".equals(message.optString("type"))) {
                mutes.add(message);
            }
        }
        return mutes;
    }

    /** Once the relay has heard told mute states, the last says mute, and local audio is off if so, else on. */
    public static void assertMuted(RoomRelay relay, int told, boolean mute) throws Exception {
        // Waits until at least told reports are there, then drains the task queue so the local
        // audio state has caught up before it is read.
        ScreenSteps.waitFor(() -> mutes(relay).size() >= told);
        drain();
        List<JSONObject> mutes = mutes(relay);
        assertTrue(mutes.size() >= told);
        assertEquals(mute, mutes.get(mutes.size() - 1).getJSONObject("data").getBoolean("mute"));
        // The local track and the microphone flag are private, so they are read by reflection;
        // microphoneMute is static, hence get(null).
        Field track = PeerConnectionManager.class.getDeclaredField("localAudioTrack");
        Field microphone = WebRtcAudioRecord.class.getDeclaredField("microphoneMute");
        track.setAccessible(true);
        microphone.setAccessible(true);
        // Audio must be enabled exactly when not muted, and the microphone muted exactly when
        // muted.
        assertEquals(!mute, ((AudioTrack) track.get(PeerConnectionManager.getInstance())).enabled());
        assertEquals(mute, microphone.get(null));
    }

    /** Runs the task queue's work and what it posts in turn. */
    static void drain() throws InterruptedException {
        // Two rounds: the first marker runs after the tasks already queued, and anything those
        // tasks post lands behind it, so a second marker runs after that too; deeper chains are
        // not waited for.
        for (int round = 0; round < 2; round++) {
            final CountDownLatch drained = new CountDownLatch(1);
            PeerConnectionManager.getInstance().getTaskQueue().post("drained", drained::countDown);
            assertTrue(drained.await(15, TimeUnit.SECONDS));
        }
    }

    static void exit(OrbitManager client) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Only onFinish releases the latch, so an exit that reports an error shows up as a
        // timeout.
        client.exitAllRoom(new TaskExecutor.TaskCallback() {
            public void onStart() {
            }

            public void onError(Throwable throwable) {
            }

            public void onFinish() {
                done.countDown();
            }
        });
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    /** alice over socket.io, then bob over a websocket, enter the room and their peers connect. */
    void meet(String roomId) {
        alice.enterRoom(config(roomId, engine.url(), "alice"), Calls.listener(RoomListener.class, aliceSees));
        // bob enters only after the relay has seen alice's entry, which fixes the order of the
        // two.
        waitFor("alice entered", () -> entered(roomId) == 1);
        bob.enterRoom(config(roomId, relay.webSocketUrl(), "bob"), Calls.listener(RoomListener.class, bobSees));
        // Each side seeing the other means the two peers have connected.
        aliceSees.await("onUserShow");
        bobSees.await("onUserShow");
    }

    @Test
    public void twoClientsMeetInARoomAndSeeEachOthersMuteAndLeave() throws Exception {
        meet("meet");
        // The first argument of onUserJoin is the joining User.
        User bobJoined = (User) aliceSees.await("onUserJoin")[0];
        assertEquals("bob", bobJoined.getID());
        assertEquals("bob", ((User) aliceSees.await("onUserShow")[0]).getID());
        User aliceShown = (User) bobSees.await("onUserShow")[0];
        assertEquals("alice", aliceShown.getID());

        // The flag passed comes back as the mute value: after true, alice sees onMuteChanged with
        // bob's uuid first and true third.
        bob.setAudioEnable("meet", true);
        Object[] bobMuted = aliceSees.await("onMuteChanged");
        assertEquals(bobJoined.getUuid(), bobMuted[0]);
        assertEquals(true, bobMuted[2]);
        alice.setAudioEnable("meet", true);
        assertEquals(aliceShown.getUuid(), bobSees.await("onMuteChanged")[0]);
        bob.setAudioEnable("meet", false);
        // Index 1 is the second change alice sees, which carries false.
        assertEquals(false, aliceSees.await("onMuteChanged", 1)[2]);

        exit(bob);
        assertEquals("bob", ((User) aliceSees.await("onUserLeave")[0]).getID());
        exit(alice);
    }

    /** alice unmuted, then a peer is created for bob (socket.io brings no user list): her audio stays on. */
    @Test
    public void aPeerCreatedAfterUnmutingLeavesLocalAudioOn() throws Exception {
        alice.enterRoom(config("talk", engine.url(), "alice"), Calls.listener(RoomListener.class, aliceSees));
        waitFor("alice entered", () -> entered("talk") == 1);
        // The count before any mute from this test; exactly one more report is expected.
        int told = mutes(relay).size();
        alice.setAudioEnable("talk", false);
        bob.enterRoom(config("talk", relay.webSocketUrl(), "bob"), Calls.listener(RoomListener.class, bobSees));
        aliceSees.await("onUserShow");
        // The new report must say unmuted, and the local track must still be enabled after bob's
        // peer was made.
        assertMuted(relay, told + 1, false);
        exit(alice);
        exit(bob);
    }

    @Test
    public void socketDroppedWhilePeersLiveReconnectsResendsWhatWasNotAcknowledgedAndEndsTheRoom() throws Exception {
        meet("drop");
        // With acks held, the mute is sent but stays unacknowledged; its messageUUID is kept for
        // comparison.
        engine.holdAcks = true;
        alice.setAudioEnable("drop", true);
        waitFor("alice's mute", () -> mutes(relay).size() == 1);
        String muteId = mutes(relay).get(0).getString("messageUUID");
        engine.holdAcks = false;
        // Handshakes before the drop; exactly one more afterwards means one reconnection.
        int handshakes = engine.handshakes.get();

        engine.dropAll();
        // With peers live the room ends with finishRoom; the next test, which has no peers, gets
        // channelClose instead.
        assertEquals("finishRoom", aliceSees.await("onRoomStatus")[0]);
        assertEquals(handshakes + 1, engine.handshakes.get());
        waitFor("the mute sent again", () -> mutes(relay).size() == 2);
        // The same messageUUID shows that the unacknowledged mute was sent again, not made anew.
        assertEquals(muteId, mutes(relay).get(1).getString("messageUUID"));
        // Two entries: the first one and the one after reconnecting.
        assertEquals(2, entered("drop"));
        exit(bob);
        exit(alice);
    }

    @Test
    public void socketDroppedWithNoLivePeerClosesTheRoom() throws Exception {
        alice.enterRoom(config("alone", engine.url(), "alice"), Calls.listener(RoomListener.class, aliceSees));
        waitFor("alice entered", () -> entered("alone") == 1);
        engine.dropAll();
        assertEquals("channelClose", aliceSees.await("onRoomStatus")[0]);
        exit(alice);
    }

    @Test
    public void webSocketSendsAfterRegisteringAndReportsServerCloseAndFailedConnect() throws Exception {
        // The index where bob's messages start in the relay's record.
        int from = relay.received.size();
        bob.enterRoom(config("ws", relay.webSocketUrl(), "bob"), Calls.listener(RoomListener.class, bobSees));
        bob.setAudioEnable("ws", true);
        waitFor("bob's mute", () -> relay.received.size() >= from + 2);
        // The relay must get enterRoom before the stateChange, even though the two calls come back
        // to back.
        assertEquals("enterRoom", relay.received.get(from).getString("action"));
        assertEquals("stateChange", relay.received.get(from + 1).getString("type"));

        relay.dropAll();
        assertEquals("channelClose", bobSees.await("onRoomStatus")[0]);

        // A port bound on loopback and closed at once has nothing listening, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        bob.enterRoom(config("nowhere", "ws://127.0.0.1:" + closed.getLocalPort() + "/room", "bob"),
                Calls.listener(RoomListener.class, bobSees));
        // Index 1 is the second onRoomStatus bob gets, after the channelClose above.
        assertEquals("socketError", bobSees.await("onRoomStatus", 1)[0]);
        assertTrue(((String) bobSees.await("onError")[1]).startsWith("WebSocket error"));
        exit(bob);
    }

    @Test
    public void unmuteIsSentOnlyWhileTheGlobalConfigAllowsIt() throws Exception {
        bob.enterRoom(config("quiet", relay.webSocketUrl(), "bob"), Calls.listener(RoomListener.class, bobSees));
        waitFor("bob entered", () -> entered("quiet") == 1);
        int muted = mutes(relay).size();
        // With unmute sending off, the unmute from setAudioEnable false is not sent, so the first
        // new report is the mute from true.
        OrbitGlobalConfig.forceConfigUnMuteSendPackage(false);
        try {
            bob.setAudioEnable("quiet", false);
            bob.setAudioEnable("quiet", true);
            waitFor("bob's mute", () -> mutes(relay).size() > muted);
            assertTrue(mutes(relay).get(muted).getJSONObject("data").getBoolean("mute"));
        } finally {
            // The setting is global, so it is restored in finally for the tests that run after
            // this one.
            OrbitGlobalConfig.forceConfigUnMuteSendPackage(true);
        }
        exit(bob);
    }

    @Test
    public void socketClientReportsOneChannelErrorForSendsAfterDisconnect() throws Exception {
        Calls events = new Calls();
        User user = new User();
        user.setID("carol");
        SocketIORTCClient client = new SocketIORTCClient(
                Calls.listener(AppRTCClient.SignalingEvents.class, events), user, engine.url());
        // Connecting and disconnecting at once leaves mute and muteAll to be sent on a closed
        // channel.
        client.connectToRoom(new RoomInfo("closed", "closed", RoomInfo.TYPE_AUDIO));
        client.disconnectFromRoom();
        client.mute(true);
        client.muteAll(true);
        events.await("onChannelError");
        // The drain gives any further report time to arrive before the count of 1 is checked.
        drain();
        assertEquals(1, events.of("onChannelError").size());
    }

    /** muteAll carries its flag: false asks the room to unmute everyone. */
    @Test
    public void socketClientSendsMuteAllWithItsFlag() throws Exception {
        Calls events = new Calls();
        User user = new User();
        user.setID("erin");
        SocketIORTCClient client = new SocketIORTCClient(
                Calls.listener(AppRTCClient.SignalingEvents.class, events), user, engine.url());
        client.connectToRoom(new RoomInfo("all", "all", RoomInfo.TYPE_AUDIO));
        events.await("onSocketConnected");
        // The number of messages before this test's send, so the muteAll lands at this index.
        int sent = relay.received("message").size();
        client.muteAll(false);
        waitFor("the muteAll", () -> relay.received("message").size() > sent);
        JSONObject muteAll = relay.received("message").get(sent);
        assertEquals("muteAll", muteAll.getString("type"));
        assertEquals(false, muteAll.getJSONObject("data").getBoolean("mute"));
        client.disconnectFromRoom();
    }

    /** The server's canEnterRoom comes as an event packet with ack id 0 ("20[...]"): it is still handled. */
    @Test
    public void socketClientHandlesAnEventWhoseAckIdHasAZero() throws Exception {
        // A server of its own at /socket.io/ that sends the packet on open and ignores whatever
        // the client sends.
        EngineIoStandIn server = new EngineIoStandIn("/socket.io/", new EngineIoStandIn.Messages() {
            public void open(EngineIoStandIn.Client c) throws JSONException {
                c.sendText("20" + new JSONArray().put("action").put(new JSONObject().put("action", "canEnterRoom")));
            }

            public void message(EngineIoStandIn.Client c, String text) {
            }
        });
        Calls events = new Calls();
        User user = new User();
        user.setID("dave");
        SocketIORTCClient client = new SocketIORTCClient(
                Calls.listener(AppRTCClient.SignalingEvents.class, events), user, server.url());
        try {
            client.connectToRoom(new RoomInfo("zero", "zero", RoomInfo.TYPE_AUDIO));
            assertEquals("SocketIO", events.await("onSocketConnected")[0]);
        } finally {
            // Done in finally, so the extra server is closed even when the assertion fails.
            client.disconnectFromRoom();
            server.close();
        }
    }
}
