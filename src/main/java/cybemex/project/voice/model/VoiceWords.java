/*
 * Holds a pair of words, first and second, each starting as an empty string so a fresh instance
 * yields no null.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

public class VoiceWords implements KeepAttr, Serializable {
    public String first = "";
    public String second = "";

    @Override
    public String toString() {
        return "VoiceWords{" +
                "first='" + first + '\'' +
                ", second='" + second + '\'' +
                '}';
    }
}
