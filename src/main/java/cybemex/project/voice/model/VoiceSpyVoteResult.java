package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The spy game's "vote_result": vote_info maps a voted seat (0 or below: gave up) to its voters;
 * positions are the seats voted out, or the tied seats when need_pk.
 */
public class VoiceSpyVoteResult implements KeepAttr, Serializable {
    public String type;
    public boolean finished;
    public boolean need_pk;
    public int duration;
    public List<Integer> positions;
    public Map<Integer, List<Integer>> vote_info;

    @Override
    public String toString() {
        return "VoiceSpyVoteResult{" +
                "type='" + type + '\'' +
                ", finished=" + finished +
                ", need_pk=" + need_pk +
                ", duration=" + duration +
                ", positions=" + positions +
                ", vote_info=" + vote_info +
                '}';
    }
}
