package cybemex.project.common.event;

/**
 * Events about the app's screens and the lobby's state.
 */
public class ActivityEvent {

    /** A purchase waits to be reported: the pay task should run. */
    public static class StartPayTaskEvent {
    }

    /** The lobby (React Native) has started. */
    public static class ReactNativeInitFinishEvent {
    }

    /** The lobby has handed over the user's data (GlobalUserState is filled). */
    public static class ReactNativeInitDataFinishEvent {
    }

    /** The game screen was resumed or stopped. */
    public static class GameActivityEvent {
        private final String state;

        public GameActivityEvent(String state) {
            this.state = state;
        }

        public boolean isResume() {
            return "resume".equals(state);
        }

        public boolean isStop() {
            return "stop".equals(state);
        }
    }
}
