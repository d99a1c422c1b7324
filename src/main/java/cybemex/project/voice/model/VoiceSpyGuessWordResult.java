/*
 * Reports a guessed word, its duration and whether the guess succeeded; toString prints all three
 * fields.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

public class VoiceSpyGuessWordResult implements KeepAttr, Serializable {
    public String word;
    public int duration;
    public boolean success;

    @Override
    public String toString() {
        return "VoiceSpyGuessWordResult{" +
                "word='" + word + '\'' +
                ", duration=" + duration +
                ", success=" + success +
                '}';
    }
}
