package cybemex.project.common.family.model;

import java.util.List;

/**
 * Answer of /group/members/{id}: a page of members, and the number of open applications (null
 * when the caller may not see it).
 */
public class FamilyMembersApiResult {
    public List<FamilyMember> datas;
    public Integer require_count;
}
