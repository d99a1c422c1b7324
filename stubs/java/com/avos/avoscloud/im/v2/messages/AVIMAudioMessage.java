// Stand-in for the LeanCloud IM SDK's AVIMAudioMessage: a recorded sound file with a text,
// attributes and its length, read from the file as the device's player reads it.
package com.avos.avoscloud.im.v2.messages;

import android.media.MediaPlayer;

import java.io.IOException;

public class AVIMAudioMessage extends AVIMFileMessage {

    private double duration;

    /** Throws when the file cannot be read, as the SDK does. */
    public AVIMAudioMessage(String localPath) throws IOException {
        super(localPath);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(localPath);
            player.prepare();
            duration = player.getDuration() / 1000.0;
        } catch (IOException | RuntimeException e) {
            duration = 0; // not a sound the player knows
        } finally {
            player.release();
        }
    }

    /** The length in seconds. */
    public double getDuration() {
        return duration;
    }
}
