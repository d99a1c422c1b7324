/*
 * Wraps one MiniGameLaunch. The constructor sets it and getLaunch reads it, with no setter, so the
 * reference stays fixed.
 */
package cybemex.project.minigame.event;

import cybemex.project.minigame.model.MiniGameLaunch;

public class MiniGameLaunchEvent {

    private MiniGameLaunch launch;

    public MiniGameLaunchEvent(MiniGameLaunch launch) {
        this.launch = launch;
    }

    public MiniGameLaunch getLaunch() {
        return launch;
    }
}
