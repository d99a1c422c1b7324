package cybemex.project.common.union;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bridge's one worker thread: work given to it runs off the main thread, in order.
 */
public class UnifiedBridgeWorker {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void Work(Runnable runnable) {
        WORKER.execute(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
