package cybemex.project.common.family.model;

import java.io.Serializable;

/**
 * A member of a family: user id, name, image, sex, the title the owner gave, and whether online.
 */
public class FamilyMember implements Serializable {
    public String user_id;
    public String name;
    public String image;
    public int sex;
    public String title;
    public boolean online;
}
