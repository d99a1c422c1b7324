package cybemex.project.voice.config;

/**
 * The settings of the voice room being played. Seats are numbered from 0 (the master's) to
 * getMaxChairNumber(); positions above it are members without a seat.
 */
public class VoiceRoomConfig {

    private static volatile int maxChairNumber;

    public static int getMaxChairNumber() {
        return maxChairNumber;
    }

    /** The room's active_count less one (the master's seat). */
    public static void setMaxChairNumber(int number) {
        maxChairNumber = number;
    }
}
