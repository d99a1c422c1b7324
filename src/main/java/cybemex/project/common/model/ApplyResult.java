/*
 * Holds a list of integer positions, the only data it carries.
 */
package cybemex.project.common.model;

import java.util.List;

public class ApplyResult {
    public List<Integer> positions;
}
