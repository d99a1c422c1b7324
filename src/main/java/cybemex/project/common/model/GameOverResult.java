/*
 * Carries the end-of-game outcome: a win type, the winning integers, String-keyed lists of role
 * entries and an integer experience map.
 */
package cybemex.project.common.model;

import java.util.List;
import java.util.Map;

public class GameOverResult {
    public String win_type;
    public List<Integer> winners;
    /**
     * Each String key maps to a list of role items.
     */
    public Map<String, List<GameOverResultRoleItem>> roles;
    public Map<String, Integer> experience;

    @Override
    public String toString() {
        return "GameOverResult{" +
                "win_type='" + win_type + '\'' +
                ", winners=" + winners +
                ", roles=" + roles +
                '}';
    }

    /**
     * Each role entry pairs an integer position with role and status strings, and its toString
     * output nests inside GameOverResult's own.
     */
    public static class GameOverResultRoleItem {
        public int position;
        public String role;
        public String status;


        @Override
        public String toString() {
            return "GameOverResultRoleItem{" +
                    "position=" + position +
                    ", role='" + role + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
