package cybemex.project.common.model;

import java.util.List;
import java.util.Map;

/**
 * Payload of the werewolf game's "start": how many players have each role, the roles the player
 * may choose from, and the time allowed, in milliseconds.
 */
public class StartResult {
    public Map<String, Integer> role_map;
    public List<String> optional;
    public int duration;
}
