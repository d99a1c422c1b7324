package cybemex.thirdparty.leancloud.chatkit.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

/**
 * The one player of voice messages: one message plays at a time, and it stops when the chat
 * leaves the screen.
 */
public class LCIMAudioHelper {

    private static final LCIMAudioHelper INSTANCE = new LCIMAudioHelper();

    private MediaPlayer mediaPlayer;
    private String audioPath;

    public static LCIMAudioHelper getInstance() {
        return INSTANCE;
    }

    /** Plays the sound at the path or URL, stopping the one playing. */
    public synchronized void playAudio(String path) {
        stopPlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stopPlayer());
            player.prepare();
            player.start();
            mediaPlayer = player;
            audioPath = path;
        } catch (IOException | RuntimeException e) {
            LCIMLogUtils.logException(e);
            player.release();
        }
    }

    public synchronized boolean isPlaying(String path) {
        return mediaPlayer != null && mediaPlayer.isPlaying() && TextUtils.equals(path, audioPath);
    }

    public synchronized void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioPath = null;
        }
    }
}
