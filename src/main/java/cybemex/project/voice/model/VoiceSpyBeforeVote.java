/*
 * Carries the alive positions, a type string and a duration sent before a vote; toString prints
 * alives through List.toString.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;
import java.util.List;

public class VoiceSpyBeforeVote implements KeepAttr, Serializable {
    public List<Integer> alives;
    public String type;
    public int duration;

    @Override
    public String toString() {
        return "VoiceSpyBeforeVote{" +
                "alives=" + alives +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                '}';
    }
}
