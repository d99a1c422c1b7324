/*
 * Holds a checked role, its position and a duration value.
 */
package cybemex.project.common.model;

import com.data.model.Model;

public class CheckResult implements Model {
    public String role;
    public int duration;
    public int position;
}
