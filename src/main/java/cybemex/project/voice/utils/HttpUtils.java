package cybemex.project.voice.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain blocking downloads (emotion GIFs and the like); call off the main thread.
 */
public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The body of a GET of url, or null when the request fails. */
    public static byte[] doGet(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.bytes();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
