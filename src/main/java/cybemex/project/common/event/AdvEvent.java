package cybemex.project.common.event;

/**
 * The lobby started or stopped showing an advertisement.
 */
public class AdvEvent {

    public static class AdvStartEvent {
    }

    public static class AdvEndEvent {
    }
}
