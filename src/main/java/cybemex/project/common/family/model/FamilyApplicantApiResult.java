package cybemex.project.common.family.model;

import java.util.List;

/**
 * Answer of /group/member/require_list: a page of users asking to join.
 */
public class FamilyApplicantApiResult {
    public List<FamilyApplicant> datas;
}
