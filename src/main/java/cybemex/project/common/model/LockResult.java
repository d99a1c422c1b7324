/*
 * Carries the list of locked positions, the same shape EnterRoomMessage uses.
 */
package cybemex.project.common.model;

import java.util.List;

public class LockResult {
    public List<Integer> locked_positions;
}
