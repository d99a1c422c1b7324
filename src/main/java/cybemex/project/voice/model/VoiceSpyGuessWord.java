/*
 * Holds a guess-word turn's position and duration; position starts at -10086 rather than zero
 * until a value is assigned.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

public class VoiceSpyGuessWord implements KeepAttr, Serializable {
    public int position = -10086;
    public int duration;

    @Override
    public String toString() {
        return "VoiceSpyGuessWord{" +
                "position=" + position +
                ", duration=" + duration +
                '}';
    }
}
