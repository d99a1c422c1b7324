/*
 * A single tip text; MiniGamePrepareView shows one at random.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

public class MiniGameTip implements Keepable {

    public String msg;
}
