/*
 * Holds a duration and a list of death entries.
 */
package cybemex.project.common.model;

import java.util.ArrayList;

public class DeathInfo {
    public int duration;
    public ArrayList<DeathInfoItem> death_info;


    public static class DeathInfoItem {
        public int killed;
        public int killer;
        public String role;
        public String killed_role;
        public String reason;

        /**
         * Each entry starts with dead true and real_dead -1 unless set.
         */
        public boolean dead = true;
        public int real_dead = -1;
    }
}
