/*
 * Holds a long duration and a list of integers in alives.
 */
package cybemex.project.common.model;

import java.util.List;

public class SeerCheckResult {
    public long duration;
    public List<Integer> alives;
}
