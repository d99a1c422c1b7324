/*
 * Announces a game start with a duration and a RoleMap giving how many undercover and civilian
 * roles there are; toString prints the map through its own toString, or null when role_map is
 * unset.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

public class VoiceSpyStart implements KeepAttr, Serializable {
    public int duration;

    public RoleMap role_map;

    public static class RoleMap implements Serializable {
        public int undercover;  //卧底数量
        public int people;      //平民数量

        @Override
        public String toString() {
            return "RoleMap{" +
                    "undercover=" + undercover +
                    ", people=" + people +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "VoiceSpyStart{" +
                "duration=" + duration +
                ", role_map=" + role_map +
                '}';
    }
}
