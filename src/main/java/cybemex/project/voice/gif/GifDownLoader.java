/*
 * Starts a new named thread on each call, which fetches the URL with HttpUtils.doGet and reports
 * the bytes. A null or empty result counts as a failure. With a null callback the fetch still runs
 * and its result is dropped. Callers must post UI work to the main thread themselves.
 */
package cybemex.project.voice.gif;

import cybemex.project.voice.utils.HttpUtils;

/**
 * Downloads one GIF on a background thread; the callback runs on that thread.
 */
public class GifDownLoader {

    public interface CallBack {
        void onSuccess(byte[] data);

        void onFailure();
    }

    public static void downLoad(String url, CallBack callBack) {
        new Thread(() -> {
            byte[] data = HttpUtils.doGet(url);
            if (callBack == null) {
                return;
            }
            if (data != null && data.length > 0) {
                callBack.onSuccess(data);
            } else {
                callBack.onFailure();
            }
        }, "GifDownLoader").start();
    }
}
