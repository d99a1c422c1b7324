package cybemex.project.common.floatwindow;

import android.content.Context;

import com.garteria.RxHelper;

import cybemex.project.common.event.SmallWindowEvent;
import cybemex.project.voice.config.VoiceRoomConfig;

/**
 * Commands the small floating window that keeps a voice room alive while it is minimized.
 */
public class FloatWindowCommander {

    public static boolean IsFloatWindowOpen() {
        return VoiceRoomConfig.isIsSmallWindowStyle();
    }

    /**
     * Closes the small window (its voice room is being reopened or left), then runs after.
     */
    public static void StopService(Context context, Runnable after) {
        if (IsFloatWindowOpen()) {
            VoiceRoomConfig.setIsSmallWindowStyle(false);
            RxHelper.cancel(new SmallWindowEvent.NotifyDesTorySW());
        }
        if (after != null) {
            after.run();
        }
    }
}
