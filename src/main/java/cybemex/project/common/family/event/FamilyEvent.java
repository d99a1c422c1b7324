package cybemex.project.common.family.event;

/**
 * Family events seen by the chat screens: the user is no longer in the family whose group
 * conversation is open.
 */
public class FamilyEvent {

    public static class ExitFamilyEvent {
    }
}
