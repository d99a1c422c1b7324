package com.garteria;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

  /**
   * The MD5, as 32 lowercase hex digits, of the fixed query parameters AppParams sends before the
   * sign (lg, v, sv, tz and pt), joined as "key=value" pairs sorted by key and separated by "&".
   * For example "lg=en&pt=android&sv=11&tz=+08:00&v=180508". The values of v, sv and pt are the
   * ones AppParams sends and must be kept equal to them.
   */
  public static String getSign() {
    Map<String, String> params = new TreeMap<>();
    params.put("lg", Locale.getDefault().getLanguage());
    params.put("v", "180508");
    params.put("sv", "11");
    params.put("tz", TimeZoneUtils.getTimeZoneOffset());
    params.put("pt", "android");

    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      if (text.length() > 0) {
        text.append('&');
      }
      text.append(param.getKey()).append('=').append(param.getValue());
    }
    return md5(text.toString());
  }

  private static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
