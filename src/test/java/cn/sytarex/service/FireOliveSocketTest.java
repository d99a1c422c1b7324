/*
 * Drives OrbitChatManager's chat room over a real WebSocket to a local MockWebServer. The
 * server-side listener queues each text frame the app sends and hands over its socket so the test
 * can push frames back. After connecting, the app is expected to ask for the room with a getAll
 * message, pass later showcome frames to the room's OrbitEventListener as roomMessage events, turn
 * sendMessageToRoom into a set message, and close normally on disconnect. Three queues carry data
 * between the server thread, the app and the test, and each is read with a ten-second limit.
 */
package cn.sytarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.sytarex.orbit.chat.OrbitChatManager;
import cn.sytarex.orbit.manager.OrbitEventListener;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
public class FireOliveSocketTest {

    @Test
    public void chatRoomSocketAsksForTheRoomThenPassesMessagesBothWays() throws Exception {
        final BlockingQueue<WebSocket> peer = new LinkedBlockingQueue<>();
        final BlockingQueue<String> fromApp = new LinkedBlockingQueue<>();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                peer.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                fromApp.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                fromApp.add("closing " + code);
                // Answering the close frame completes the closing handshake for the app's socket.
                webSocket.close(code, null);
            }
        }));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        final BlockingQueue<String> toApp = new LinkedBlockingQueue<>();
        OrbitChatManager chats = OrbitChatManager.getInstance();
        try {
            // The prefix room: and the room name r1 are joined into the key room:r1 that later
            // messages carry.
            chats.createChatRoom(true, "ws://127.0.0.1:" + server.getPort() + "/chat", "room:", "r1",
                    new OrbitEventListener() {
                        @Override
                        public void onEvent(String what, String message) {
                            toApp.add(what + " " + message);
                        }
                    });
            chats.connectChatRoom("r1");
            // Connecting adds the db=midi query to the given URL.
            assertEquals("/chat?db=midi", server.takeRequest(10, TimeUnit.SECONDS).getPath());
            JSONObject getAll = new JSONObject(fromApp.poll(10, TimeUnit.SECONDS));
            assertEquals("getAll", getAll.getString("name"));
            assertEquals("room:r1", getAll.getString("argument"));

            WebSocket socket = peer.poll(10, TimeUnit.SECONDS);
            assertNotNull(socket);
            // The first showcome frame yields no event, because the next event the listener gets
            // is the one carrying hello.
            socket.send("{\"table\":\"showcome\",\"message\":\"stored\"}");
            socket.send("{\"table\":\"showcome\",\"message\":\"hello\"}");
            assertEquals("roomMessage hello", toApp.poll(10, TimeUnit.SECONDS));

            chats.sendMessageToRoom("r1", "hi");
            JSONObject set = new JSONObject(fromApp.poll(10, TimeUnit.SECONDS));
            assertEquals("set", set.getString("name"));
            // The set message names the room key as payload and the text as tag.
            assertEquals("room:r1", set.getString("payload"));
            assertEquals("hi", set.getString("tag"));

            chats.disconnectChatRoom("r1");
            // Disconnecting closes with the normal closure code 1000.
            assertEquals("closing 1000", fromApp.poll(10, TimeUnit.SECONDS));
        } finally {
            server.shutdown();
        }
    }
}
