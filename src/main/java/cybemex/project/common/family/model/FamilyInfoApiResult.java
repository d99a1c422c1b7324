package cybemex.project.common.family.model;

/**
 * Answer of the family calls of GroupApi (/group/info, /group/update, /group/find): the family.
 */
public class FamilyInfoApiResult {
    public FamilyInfo group;
}
