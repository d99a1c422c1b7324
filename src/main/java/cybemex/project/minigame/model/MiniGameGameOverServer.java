/*
 * Game-over flags that default to not ready and, per the field's comment, to playing again.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

public class MiniGameGameOverServer implements Keepable {

    public boolean ready = false;

    // 是否再来一次,默认是的
    public boolean again = true;
}
