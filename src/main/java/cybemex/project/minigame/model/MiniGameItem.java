/*
 * One listed game, described by name, icon and type strings.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

public class MiniGameItem implements Keepable {

    public String name;

    public String icon;

    public String type;

    /**
     * Output looks like MiniGameItem{name='x', icon='y', type='z'}, and a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "MiniGameItem{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
