package cybemex.project.common.family.model;

import java.io.Serializable;

/**
 * A family (guild) as a user's profile shows it: its ids, names, image and member count.
 */
public class FamilyInfo implements Serializable {
    public String group_id;
    public String gid;
    public String name;
    public String short_name;
    public String image;
    public int member_count;
}
