/*
 * Plain user profile: an id, a name, an avatar string and an int sex.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

public class MiniGameUser implements Keepable {

    public String id;

    public String name;

    public String avatar;

    public int sex;
}
