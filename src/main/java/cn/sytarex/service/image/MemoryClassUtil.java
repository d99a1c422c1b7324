package cn.sytarex.service.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MemoryClassUtil {
	
	/**
	 * Returns the app's memory class in megabytes. The large-heap figure is used only when
	 * reflection finds both getLargeMemoryClass and FLAG_LARGE_HEAP and the app's flags contain
	 * that flag. Any lookup or invocation failure falls back to getMemoryClass.
	 */
	public static int getMemoryClassCompat(ActivityManager activity, Context context) {
		Method getLargeMemoryClassFun = null;
		int FLAG_LARGE_HEAP = 0;
		try {
			getLargeMemoryClassFun = ActivityManager.class
					.getMethod("getLargeMemoryClass");
			Field field = ApplicationInfo.class.getField("FLAG_LARGE_HEAP");
				FLAG_LARGE_HEAP = field.getInt(null);
		} catch (Exception e) {
			getLargeMemoryClassFun = null;
		}

		if (getLargeMemoryClassFun == null) {
			return activity.getMemoryClass();
		} else {
			// Bitwise test for the manifest large-heap flag in the application's flags.
			boolean large = (FLAG_LARGE_HEAP & context
					.getApplicationInfo().flags) != 0;
			if (large) {
				try {
					return (Integer) getLargeMemoryClassFun.invoke(activity);
				} catch (Exception e) {
					return activity.getMemoryClass();
				}
			} else {
				return activity.getMemoryClass();
			}
		}
	}
}
