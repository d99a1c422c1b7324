package cybemex.project.common.event;

/**
 * Events of the developer tools.
 */
public class DebugEvent {

    /** Asks for the debug panel to be shown. */
    public static class DeveloperShowDebugEvent {
    }
}
