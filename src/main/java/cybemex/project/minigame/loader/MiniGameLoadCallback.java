package cybemex.project.minigame.loader;

/**
 * Result of MiniGameResourceLoader.load. Callbacks come on the loader's worker thread.
 */
public abstract class MiniGameLoadCallback {

    /**
     * path: the local url of the game page.
     */
    public abstract void onLoaded(String path);

    public abstract void onError(String message);

    public void onStart() {
    }

    /**
     * A destroyed caller gets no further callbacks.
     */
    public boolean isDestroyed() {
        return false;
    }
}
