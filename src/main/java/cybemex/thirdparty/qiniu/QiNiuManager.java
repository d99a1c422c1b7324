package cybemex.thirdparty.qiniu;

import android.text.TextUtils;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import cn.sytarex.support.ReflectUtil;

/**
 * Uploads pictures to Qiniu storage with the upload token the app's server hands out.
 */
public class QiNiuManager {

    private static UploadManager uploadManager;
    /** The upload host the manager was built for. */
    private static String uploadHost;

    /**
     * The system property qiniu.up.host (host:port), where set, points the SDK's uploads at that
     * host over plain HTTP, and the SDK sends out no upload logs; otherwise its defaults stay.
     */
    private static synchronized UploadManager getUploadManager() {
        String host = (String) ReflectUtil.invoke("android.os.SystemProperties", "get", "qiniu.up.host", "");
        if (uploadManager == null || !TextUtils.equals(host, uploadHost)) {
            uploadHost = host;
            if (TextUtils.isEmpty(host)) {
                uploadManager = new UploadManager();
            } else {
                Config.isUpload = false;
                uploadManager = new UploadManager(new Configuration.Builder()
                        .zone(new FixedZone(new String[]{host})).useHttps(false).build());
            }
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
