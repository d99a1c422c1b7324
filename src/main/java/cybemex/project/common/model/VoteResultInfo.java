package cybemex.project.common.model;

import java.util.List;
import java.util.Map;

/**
 * Payload of "vote_result". type is "apply" (sheriff election), "equal" (a tie), "death" or
 * "no_death"; positions are the 0-based seats voted for (the candidates of a runoff when need_pk),
 * vote_info maps each of them to the seats that voted for it.
 */
public class VoteResultInfo {
    public String type;
    public boolean need_pk;
    public List<Integer> positions;
    public Map<Integer, List<Integer>> vote_info;
    public List<DeathInfo.DeathInfoItem> death_info;
    public int duration;
}
