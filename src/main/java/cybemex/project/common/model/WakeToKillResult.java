package cybemex.project.common.model;

import java.util.List;

/**
 * Payload of "wake_to_kill": the 0-based seats the werewolves may kill, and the time allowed in
 * milliseconds.
 */
public class WakeToKillResult {
    public List<Integer> alives;
    public int duration;
}
