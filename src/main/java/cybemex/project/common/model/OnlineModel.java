/*
 * Holds an online flag and a state string.
 */
package cybemex.project.common.model;

import com.data.model.Model;

public class OnlineModel implements Model {
    public boolean isOnline;
    public String state;
}
