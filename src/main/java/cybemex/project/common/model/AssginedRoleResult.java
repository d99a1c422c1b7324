/*
 * Carries a role, teammates and a duration; king and demon stay -1 unless set.
 */
package cybemex.project.common.model;

import java.util.List;

public class AssginedRoleResult {
    public String role;
    public List<Integer> teammates;
    public int king = -1;
    public int demon = -1;
    public int duration;
}
