/*
 * Keeps one process-wide dispatcher that subscribes through RxHelper to audio ServerMessageEvent
 * and ServerResponseEvent items, wraps each in its *Over form and fans it out. For a pushed
 * message, the pre handlers run first, then VoiceRoomDataSourceManager updates the room data, then
 * the UI handlers. UI handlers therefore read data the message has already changed. Replies skip
 * the pre step. The first registration starts listening, and listening is cleared once both lists
 * are empty, so a later registration subscribes again.
 */
package cybemex.project.voice.handler;

import android.text.TextUtils;

import com.garteria.RxHelper;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.model.ServerResponseEvent;
import cybemex.project.common.model.ServerResponseEventOver;
import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;

/**
 * Takes the audio room socket's messages and responses off the bus and hands each one, in order,
 * to the pre handlers (a user about to leave a seat), the room data (VoiceRoomDataSourceManager)
 * and then every registered UI handler.
 */
public class VoiceServerMessageHandler {

    private static VoiceServerMessageHandler instance;

    private final List<AbstractSocketMessageHandler> preHandlers = new ArrayList<>();
    private final List<AbstractSocketMessageHandler> uiHandlers = new ArrayList<>();
    private boolean listening = false;

    /**
     * Being synchronized, the first calls create exactly one instance even when threads race.
     */
    public static synchronized VoiceServerMessageHandler getInstance() {
        if (instance == null) {
            instance = new VoiceServerMessageHandler();
        }
        return instance;
    }

    private VoiceServerMessageHandler() {
    }

    public void registerPreHandler(AbstractSocketMessageHandler handler) {
        // contains uses equals, so registering the same handler twice keeps one entry and one call
        // per message; the UI list works the same way.
        if (!preHandlers.contains(handler)) {
            preHandlers.add(handler);
        }
        listen();
    }

    public void unRegisterPreHandler(AbstractSocketMessageHandler handler) {
        preHandlers.remove(handler);
        stopIfIdle();
    }

    public void registerUIHandler(AbstractSocketMessageHandler handler) {
        if (!uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
        listen();
    }

    public void unRegisterUIHandler(AbstractSocketMessageHandler handler) {
        uiHandlers.remove(handler);
        stopIfIdle();
    }

    /**
     * The flag makes the two bus subscriptions happen once however many handlers register. Events
     * for which isAudio is false are filtered out before the callbacks.
     */
    private void listen() {
        if (listening) {
            return;
        }
        listening = true;
        RxHelper.create(this, ServerMessageEvent.class)
                .setFilter(ServerMessageEvent::isAudio)
                .setCallback(event -> handleMessage(new ServerMessageEventOver(event)))
                .execute();
        RxHelper.create(this, ServerResponseEvent.class)
                .setFilter(ServerResponseEvent::isAudio)
                .setCallback(event -> handleResponse(new ServerResponseEventOver(event)))
                .execute();
    }

    private void stopIfIdle() {
        if (listening && preHandlers.isEmpty() && uiHandlers.isEmpty()) {
            RxHelper.register(this);
            listening = false;
        }
    }

    public void handleMessage(ServerMessageEventOver event) {
        // For these three seat types, the user named by payload user_id is looked up before the
        // data manager sees the message, so the position passed on is the seat held before the
        // move. For example, a user on seat 3 sending down_seat gives handlePreDownSeat(3). A null
        // payload or an unknown user skips the pre handlers.
        if (TextUtils.equals(event.type, VoiceConstants.UP_SEAT)
                || TextUtils.equals(event.type, VoiceConstants.FORCE_SEAT)
                || TextUtils.equals(event.type, VoiceConstants.DOWN_SEAT)) {
            if (event.payload != null) {
                EnterRoomResult.EnterRoomUserItem user = VoiceRoomDataSourceManager.getInstance()
                        .findUserById(event.payload.optString("user_id"));
                if (user != null) {
                    // Copies of the lists are iterated, so a handler that registers or unregisters
                    // during the call does not disturb the loop; the change counts from the next
                    // message.
                    for (AbstractSocketMessageHandler handler : new ArrayList<>(preHandlers)) {
                        handler.handlePreDownSeat(user.position);
                    }
                }
            }
        }
        VoiceRoomDataSourceManager.getInstance().handleMessageEvent(event);
        for (AbstractSocketMessageHandler handler : new ArrayList<>(uiHandlers)) {
            handler.handleMessageEvent(event);
        }
    }

    public void handleResponse(ServerResponseEventOver event) {
        VoiceRoomDataSourceManager.getInstance().handleResponseEvent(event);
        for (AbstractSocketMessageHandler handler : new ArrayList<>(uiHandlers)) {
            handler.handleResponseEvent(event);
        }
    }
}
