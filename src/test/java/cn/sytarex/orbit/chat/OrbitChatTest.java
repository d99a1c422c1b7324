/*
 * Each test opens its own server and closes it through try-with-resources. The first test joins
 * room r1 through OrbitChatManager, whose events Calls records, and adds a second member directly
 * with ChatRoomConnection. It then checks that messages go both ways and that leaving works. The
 * second test drops every connection and checks that the member's listener hears the loss and that
 * a later send reports an error. JUnit makes a new instance for each test, so the queue and the
 * latches start fresh each time.
 */
package cn.sytarex.orbit.chat;

import static cn.sytarex.orbit.Calls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sytarex.orbit.Calls;
import cn.sytarex.orbit.manager.OrbitEventListener;
import cn.sytarex.orbit.manager.OrbitEvents;
import cn.sytarex.service.fireolive.FireOliveSocket;
import cn.sytarex.standin.FireOliveStandIn;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
public class OrbitChatTest {
    /**
     * Filled by the member's onMessage and read with a timeout.
     */
    final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
    /**
     * A count of 1, released by the first disconnect.
     */
    final CountDownLatch dropped = new CountDownLatch(1);
    final CountDownLatch failed = new CountDownLatch(1);

    /** Another member of the room, on a connection of its own, as OrbitChatManager listens. */
    final ChatRoomListener member = new ChatRoomListener() {
        public void onMessage(String message) {
            received.add(message);
        }

        public void onUsers(ArrayList users) {
        }

        public void onConnected(FireOliveSocket connection) {
            connection.onReady();
        }

        public void onDisconnected() {
            dropped.countDown();
        }

        public void onError() {
            failed.countDown();
        }
    };

    @Test
    public void chatRoomMembersSendAndReceiveMessages() throws Exception {
        try (FireOliveStandIn server = new FireOliveStandIn("showcome")) {
            Calls events = new Calls();
            OrbitChatManager chat = OrbitChatManager.getInstance();
            // The prefix and the room id form the server channel: chat_ plus r1 gives chat_r1, the
            // name the waits below count subscribers on.
            chat.createChatRoom(true, server.url(), "chat_", "r1", Calls.listener(OrbitEventListener.class, events));
            chat.connectChatRoom("r1");
            ChatRoomConnection other = new ChatRoomConnection(server.url(), member, "chat_", "r1");
            other.connect();
            // Both must be subscribed before hello is sent, so the member is listening when it
            // goes out.
            waitFor("both in the room", () -> server.subscribers("chat_r1") == 2);

            chat.sendMessageToRoom("r1", "hello");
            assertEquals("hello", received.poll(15, TimeUnit.SECONDS));
            // the room's stored record, which answered the join, is not passed on
            assertEquals(OrbitEvents.EVENT_ROOM_MESSAGE, events.await("onEvent")[0]);
            // Awaiting index 0 again returns the same recorded call; its second argument is the
            // text.
            assertEquals("hello", events.await("onEvent")[1]);
            other.send("hi");
            // Index 1 is the second onEvent, the member's hi.
            assertEquals("hi", events.await("onEvent", 1)[1]);

            chat.disconnectChatRoom("r1");
            // One subscriber left means only the member is still in the room.
            waitFor("left the room", () -> server.subscribers("chat_r1") == 1);
            other.disconnect();
        }
    }

    @Test
    public void droppedChatConnectionIsReportedAndSendingOnItFails() throws Exception {
        try (FireOliveStandIn server = new FireOliveStandIn("showcome")) {
            ChatRoomConnection connection = new ChatRoomConnection(server.url(), member, "chat_", "r2");
            connection.connect();
            waitFor("in the room", () -> server.subscribers("chat_r2") == 1);
            // Closes every connection from the server side.
            server.dropAll();
            assertTrue(dropped.await(15, TimeUnit.SECONDS));
            connection.send("lost");
            assertTrue(failed.await(15, TimeUnit.SECONDS));
        }
    }
}
