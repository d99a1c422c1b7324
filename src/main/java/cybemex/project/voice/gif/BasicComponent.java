package cybemex.project.voice.gif;

import com.common.lifecycle.Destroyable;

import cybemex.project.common.utils.SafeHandler;

/**
 * Base of the room's UI parts: posts work to the main thread until destroy, after which nothing
 * posted runs any more.
 */
public abstract class BasicComponent implements Destroyable {

    protected SafeHandler safeHandler = new SafeHandler();

    public void postSafely(Runnable runnable) {
        safeHandler.postSafely(runnable);
    }

    public void postDelaySafely(Runnable runnable, int delay) {
        safeHandler.postDelaySafely(runnable, delay);
    }

    @Override
    public void destroy() {
        safeHandler.release();
    }
}
