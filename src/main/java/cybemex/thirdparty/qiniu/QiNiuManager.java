package cybemex.thirdparty.qiniu;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

/**
 * Uploads pictures to Qiniu storage with the upload token the app's server hands out.
 */
public class QiNiuManager {

    private static UploadManager uploadManager;

    private static synchronized UploadManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }

    /**
     * A null key lets the server name the file; the handler gets the outcome on the main thread.
     */
    public static void UpLoadImage(String path, String key, String token, UpCompletionHandler handler,
                                   UploadOptions options) {
        getUploadManager().put(path, key, token, handler, options);
    }
}
