/*
 * Lists who died in a round, with each DeathInfo giving the killed index, a reason and a role,
 * plus a duration; toString nests each entry's own toString.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;
import java.util.List;

public class VoiceSpyGameDeathInfo implements KeepAttr, Serializable {
    public List<DeathInfo> death_info;
    public int duration;

    /**
     * DeathInfo is Serializable but not KeepAttr, unlike its outer class.
     */
    public static class DeathInfo implements Serializable {
        public int killed;
        public String reason;
        public String role;

        @Override
        public String toString() {
            return "DeathInfo{" +
                    "killed=" + killed +
                    ", reason='" + reason + '\'' +
                    ", role='" + role + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "VoiceSpyGameDeathInfo{" +
                "death_info=" + death_info +
                ", duration=" + duration +
                '}';
    }
}
