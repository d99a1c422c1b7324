package cybemex.project.common.family.constants;

/**
 * Constants of the family screens.
 */
public class FamilyConstants {

    /** Who opens the member list: the owner (may manage members) or a member (views only). */
    public static class MembersIntentType {
        public static final int OWNER = 1;
        public static final int MEMBER = 2;
    }
}
