/*
 * Lazily created singleton that follows the connection state of the room socket for the "audio"
 * intent. Start subscribes to SocketConnectStateEvent filtered to that intent. Action 1 marks the
 * socket disconnected and action 2 marks it connected, and on each change of state mic and speak
 * view events are passed to RxHelper.cancel. ShutDown stops the application's room engine, marks
 * the socket disconnected and calls destroy, which clears the singleton.
 */
package cybemex.project.voice.manager.socketmanager;

import android.text.TextUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.common.lifecycle.Destroyable;
import com.common.api.Keepable;

import cybemex.project.MainApplication;
import cybemex.project.common.event.SocketEvent;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.voice.event.VoiceEvents;

public class VoiceRoomGameSocketManager implements Destroyable, Keepable {

    private static final String TAG = "VoiceRoomGameSocketManager";

    private static VoiceRoomGameSocketManager instance = null;

    /**
     * Starts true, so the first disconnect event counts as a change of state and triggers the mic
     * and speak events.
     */
    private boolean isConnected = true;

    private VoiceRoomGameSocketManager() {
    }

    public static VoiceRoomGameSocketManager getInstance() {
        if (instance == null) {
            synchronized (VoiceRoomGameSocketManager.class) {
                if (instance == null) {
                    instance = new VoiceRoomGameSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * The state only updates after Start has subscribed the listener; until then isConnected stays
     * at its initial true.
     */
    public void Start() {
        initGameSocketConnectedStateListener();
    }

    public void ShutDown() {
        MainApplication.getInstance().getRoomEngine().stop();
        isConnected = false;
        // destroy nulls the singleton, so a later getInstance returns a new instance whose flag is
        // true again.
        destroy();
    }

    public boolean isConnected() {
        return isConnected;
    }

    private void initGameSocketConnectedStateListener() {
        RxHelper.create(this, SocketEvent.SocketConnectStateEvent.class)
                .setFilter(event -> {
                    return TextUtils.equals(event.getIntent(), "audio");
                }).setCallback(event -> {
            // Action 1 sends MicStateEvent(false) and SpeakViewEvent(1) only on a change from
            // connected to disconnected. From true, a first disconnect sends both and sets false;
            // a repeated disconnect sends nothing.
            switch (event.getAction()) {
                case 1:
                    if (isConnected) {
                        RxHelper.cancel(new VoiceEvents.MicStateEvent(false));
                        RxHelper.cancel(new ViewEvent.SpeakViewEvent(1));
                    }
                    Logger.d(TAG, "game socket disconnect");
                    isConnected = false;
                    break;
                // Action 2 sends MicStateEvent(true) only when coming back from disconnected; no
                // speak event is sent on reconnect.
                case 2:
                    if (!isConnected) {
                        RxHelper.cancel(new VoiceEvents.MicStateEvent(true));
                    }
                    Logger.d(TAG, "game socket connect");
                    isConnected = true;
                    break;
            }
        }).execute();
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
        instance = null;
    }
}
