package cybemex.project;

/**
 * Project-wide switches read by the screens.
 */
public class ProjectConfig {

    /** The mini-game page is reloaded when back is pressed, instead of closing the screen. */
    public static final boolean reloadOnBack = false;
}
