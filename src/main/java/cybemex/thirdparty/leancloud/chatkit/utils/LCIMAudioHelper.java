package cybemex.thirdparty.leancloud.chatkit.utils;

import android.media.MediaPlayer;

/**
 * The one player of voice messages, stopped when the chat leaves the screen.
 */
public class LCIMAudioHelper {

    private static final LCIMAudioHelper INSTANCE = new LCIMAudioHelper();

    private MediaPlayer mediaPlayer;

    public static LCIMAudioHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
