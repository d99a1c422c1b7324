package cybemex.project.common.family.events;

/**
 * Family events posted through RxHelper: the user left or disbanded the family, the family's
 * info changed or should be loaded again, a member was removed.
 */
public class FamilyEvents {

    public static class FamilyExitedEvent {
    }

    public static class FamilyDisbandedEvent {
    }

    public static class FamilyInfoUpdatedEvent {
    }

    public static class FamilyInfoRefreshEvent {
    }

    public static class MemberRemovedEvent {
        private final String userId;

        public MemberRemovedEvent(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
