/*
 * Lazily created singleton that starts the room audio engine and tracks whether the audio server
 * is connected. Start builds a User from the app channel and the global user state, hands it to
 * OrbitEngineManager with the room id and media server, and then starts the application's room
 * engine. The constructor subscribes to AudioServerEvent, which flips isAudioSocketConnected. On
 * reconnect, restoreFree passes a SpeakViewEvent(0) to RxHelper.cancel if the local user is
 * speaking. destroy clears the singleton, so the next getInstance builds a new instance and
 * subscribes again.
 */
package cybemex.project.voice.manager.socketmanager;

import android.os.Build;

import cn.sytarex.sdk.model.User;
import cn.sytarex.support.ChannelUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.common.lifecycle.Destroyable;
import com.common.api.Keepable;
import com.datasource.GlobalUserState;

import cybemex.project.MainApplication;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.engine.OrbitEngineManager;
import cybemex.project.common.event.ServerEvent;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.utils.Utils;
import cybemex.project.voice.model.VoiceRoomAudioConfigBean;

public class VoiceRoomAudioSocketManager implements Destroyable, Keepable {

    private static final String TAG = "VoiceRoomAudioSocketManager";

    private static VoiceRoomAudioSocketManager instance = null;

    /**
     * Starts false and changes only when an AudioServerEvent with action 0 or 1 arrives.
     */
    private boolean isAudioSocketConnected = false;

    /**
     * The listeners are registered once per instance, here at construction.
     */
    private VoiceRoomAudioSocketManager() {
        initAudioSocketConnectedStateListener();
        initAudioSocketShutDownListener();
    }

    public static VoiceRoomAudioSocketManager getInstance() {
        if (instance == null) {
            synchronized (VoiceRoomAudioSocketManager.class) {
                if (instance == null) {
                    instance = new VoiceRoomAudioSocketManager();
                }
            }
        }
        return instance;
    }

    public void Start(VoiceRoomAudioConfigBean audioConfig) {
        initAndStartAudioEngine(audioConfig);
        // This runs even when initAndStartAudioEngine returned early because of a missing config
        // or media server.
        MainApplication.getInstance().getRoomEngine().start();
    }

    public void ShutDown(Runnable runnable) {
        releaseAndCloseAudioEngine(runnable);
    }

    public boolean isConnected() {
        return isAudioSocketConnected;
    }

    private void initAndStartAudioEngine(VoiceRoomAudioConfigBean audioConfig) {
        // Without a media server address there is nothing to connect to, so no engine is started.
        if (audioConfig == null || audioConfig.mediaServer == null) return;
        //音频引擎设置
        User user = new User();
        String channel = ChannelUtils.getChannel(MainApplication.getInstance());
        // Matches both x86 and x86_64 ABIs. For example, channel "abc" becomes "abc-x86", and the
        // user name becomes "abc-x86_" followed by the global user name.
        if (Build.CPU_ABI.contains("86")) {
            channel = channel + "-" + "x86";
        }
        String name = channel + "_" + GlobalUserState.getGlobalState().getUserName();
        user.setName(name);
        user.setID(GlobalUserState.getGlobalState().getUserId());
        OrbitEngineManager.INSTANCE.start(MainApplication.getInstance(), audioConfig.roomId, audioConfig.mediaServer, user);
    }

    private void releaseAndCloseAudioEngine(Runnable runnable) {
        OrbitEngineManager.INSTANCE.shutDown(runnable);
    }

    private void initAudioSocketConnectedStateListener() {
        RxHelper.create(this, ServerEvent.AudioServerEvent.class)
                .setCallback(event -> {
                    Utils.runSafely(() -> {
                        // Action 0 marks the connection as lost and action 1 marks it as restored;
                        // any other action is ignored.
                        switch (event.getAction()) {
                            case 0:
                                isAudioSocketConnected = false;
                                Logger.d(TAG, "DISCONNECT_FROM_AUDIO_SERVER" + ":" + isAudioSocketConnected);
                                break;
                            case 1:
                                isAudioSocketConnected = true;
                                // Runs only on reconnect, after the flag is set to true.
                                restoreFree();
                                Logger.d(TAG, "RECONNECT_FROM_AUDIO_SERVER" + ":" + isAudioSocketConnected);
                                break;
                        }
                    });
                }).execute();
    }

    private void initAudioSocketShutDownListener() {

    }

    private void restoreFree() {
        PersonalData self = PersonalDataHolder.getPersonalData();
        // Requires both a personal-data record and an active speaking state.
        if (self != null && self.isSpeaking()) {
            RxHelper.cancel(new ViewEvent.SpeakViewEvent(0));
        }
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
        // Clearing the static reference makes getInstance create a fresh instance with new
        // listeners.
        instance = null;
    }
}
