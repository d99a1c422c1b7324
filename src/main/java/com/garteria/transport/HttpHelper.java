package com.garteria.transport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client for all requests.
 */
public class HttpHelper {

  public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

  private static final OkHttpClient client = new OkHttpClient();

  public static Call newCall(Request request) {
    return client.newCall(request);
  }

  /**
   * Blocks until the response arrives, so it must not run on the main thread.
   */
  public static Response execute(Call call) throws IOException {
    return call.execute();
  }
}
