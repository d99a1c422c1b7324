package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

/**
 * The spy game's "speech" message: whose turn it is, for how long (ms), and whether that player is
 * already out.
 */
public class VoiceSpySpeech implements KeepAttr, Serializable {
    public int position;
    public int duration;
    public boolean dead;

    @Override
    public String toString() {
        return "VoiceSpySpeech{" +
                "position=" + position +
                ", duration=" + duration +
                ", dead=" + dead +
                '}';
    }
}
