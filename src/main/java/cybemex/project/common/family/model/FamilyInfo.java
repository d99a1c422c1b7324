package cybemex.project.common.family.model;

import java.io.Serializable;
import java.util.List;

/**
 * A family (guild): its ids (group_id on a user's profile, _id from the /group calls, the short
 * gid shown to users, lc_id of its chat), names, description, image, owner, level and badge,
 * activity points, member count and limit, the first members, and the number of open applications.
 */
public class FamilyInfo implements Serializable {
    public String group_id;
    public String gid;
    public String name;
    public String short_name;
    public String image;
    public int member_count;
    public String _id;
    public String lc_id;
    public String owner_id;
    public String desc;
    public int level;
    public String badge;
    public int active_point;
    public int max_members;
    public Integer require_count;
    public List<FamilyMember> members;
}
