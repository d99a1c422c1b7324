/*
 * Holds a duration and a map from integer to Boolean named lovers.
 */
package cybemex.project.common.model;

import java.util.Map;

public class LinkResult {
    public int duration;
    public Map<Integer,Boolean> lovers;

}
