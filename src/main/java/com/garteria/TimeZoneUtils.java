package com.garteria;

import android.content.Context;

import java.util.TimeZone;

public class TimeZoneUtils {

  /**
   * The raw offset ignores daylight saving. For example, UTC+5:30 yields "+05:30" all year.
   */
  public static String getTimeZoneOffset() {
    return formatOffset(false, true, TimeZone.getDefault().getRawOffset());
  }

  /**
   * Formats an offset as a sign followed by two-digit hours and two-digit minutes.
   *
   * @param withGmtPrefix whether to prefix the result with "GMT"
   * @param withColon whether to put a colon between hours and minutes
   * @param offsetMillis offset in milliseconds
   */
  private static String formatOffset(boolean withGmtPrefix, boolean withColon, int offsetMillis) {
    // Leftover seconds are dropped. The sign is taken after dividing, so -19800000 ms gives -330
    // minutes, which formats as "-05:30".
    int offsetMinutes = offsetMillis / 60000;
    char sign = '+';
    if (offsetMinutes < 0) {
      sign = '-';
      offsetMinutes = -offsetMinutes;
    }

    StringBuilder buffer = new StringBuilder(9);
    if (withGmtPrefix) {
      buffer.append("GMT");
    }
    buffer.append(sign);

    int minutes = offsetMinutes % 60;
    int hours = offsetMinutes / 60;
    appendPadded(buffer, 2, hours);
    if (withColon) {
      buffer.append(':');
    }
    appendPadded(buffer, 2, minutes);
    return buffer.toString();
  }

  /**
   * This only pads; a value with more digits than zeros is appended in full.
   */
  private static void appendPadded(StringBuilder buf, int zeros, int value) {
    String hoursString = Integer.toString(value);
    int needZeros = zeros - hoursString.length();
    for (int i = 0; i < needZeros; ++i) {
      buf.append('0');
    }
    buf.append(hoursString);
  }

  // 1: Chinese, 2: any other language
  public static int getLanguageType(Context context) {
    return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh") ? 1 : 2;
  }
}
