/*
 * Maps integers to integers in kill_info and flags whether it is finished.
 */
package cybemex.project.common.model;

import java.util.HashMap;

public class KillInfoResult {
    public HashMap<Integer, Integer> kill_info;
    public boolean finished;
}
