package cybemex.project.common.event;

/**
 * Events about the servers behind a room.
 */
public class ServerEvent {

    /** The voice server was left (0) or reached (1). */
    public static class AudioServerEvent {
        private final int action;

        public AudioServerEvent(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }
}
