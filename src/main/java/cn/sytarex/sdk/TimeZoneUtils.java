/*
 * Formats time zone offsets as a sign followed by two-digit hours and minutes, and maps the device
 * locale to a numeric language code.
 */
package cn.sytarex.sdk;

import android.content.Context;

import java.util.TimeZone;

public class TimeZoneUtils {
	public static String getDefaultOffset(){
		// The raw offset leaves out daylight saving. The result has a colon and no GMT prefix,
		// such as "+08:00".
		return formatOffset(false,true, TimeZone.getDefault().getRawOffset());
	}
	
	/**Formats an offset in milliseconds as [GMT]+hh[:]mm.*/
	public static String formatOffset(boolean hasGmtPrefix,boolean hasColon, int off) {
		// Converts milliseconds to whole minutes, dropping seconds. Example: -12600000 gives -210,
		// which gives sign '-', 3 hours and 30 minutes, so "-03:30".
		int offset = off / 60000;

		int hours;
		int minutes;
		
		final char sign;
		if (offset < 0) {
			sign = '-';
			offset = -offset;
		} else {
			sign = '+';
		}

		hours = offset / 60;
		minutes = offset % 60;

		StringBuilder timeZoneBuilder=new StringBuilder(9);
		if (hasGmtPrefix) {
			timeZoneBuilder.append("GMT");
		}
		timeZoneBuilder.append(sign);
		
		appendNumber(timeZoneBuilder, 2, hours);
		if (hasColon) {
			timeZoneBuilder.append(':');
		}
		appendNumber(timeZoneBuilder, 2, minutes);
		
		return timeZoneBuilder.toString();
	}

	private static void appendNumber(StringBuilder sb, int count, int value) {
		String string = Integer.toString(value);

		// Left-pads with zeros up to count digits. Longer values are appended whole.
		for (int i = 0; i < count - string.length(); i++) {
			sb.append('0');
		}

		sb.append(string);
	}
	
	public static int getLanguageCode(Context context){
		// Returns 1 when the language code ends with "zh", and 2 otherwise.
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")?1:2;
	}
}
