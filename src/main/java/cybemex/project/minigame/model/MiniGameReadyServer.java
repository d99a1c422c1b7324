/*
 * Ready flag for one user_id, defaulting to not ready.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

public class MiniGameReadyServer implements Keepable {

    public boolean ready = false;

    public String user_id;

}
