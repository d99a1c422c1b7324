package cn.sytarex.sdk;

import cn.sytarex.support.BoolConfig;

/**
 * Feature switches of the sdk, read from BoolConfig when the class loads and again on each
 * initialize(). Tourist mode is on and the other two are off unless configured otherwise.
 */
public class SdkFeatures {
	public static final String KEY_TOURIST_MODE = "sytarex.tourist_mode";
	public static final String KEY_APP_MODE = "sytarex.app_mode";
	public static final String KEY_MIDDLEWARE_DISABLED = "sytarex.middleware_disabled";

	private static boolean touristMode;
	private static boolean appMode;
	private static boolean middlewareDisabled;

	static {
		initialize();
	}

	public static void initialize() {
		touristMode = BoolConfig.getBoolean(KEY_TOURIST_MODE, true);
		appMode = BoolConfig.getBoolean(KEY_APP_MODE, false);
		middlewareDisabled = BoolConfig.getBoolean(KEY_MIDDLEWARE_DISABLED, false);
	}

	/** Without a token the service logs in as a tourist, and an expired token asks the user to log in. */
	public static boolean isTouristMode() {
		return touristMode;
	}

	/** An expired token is renewed with the app id, and the failed request is run once more. */
	public static boolean isAppMode() {
		return appMode;
	}

	/** When true, SytarexService does not create AppMiddlewareApi. */
	public static boolean isMiddlewareDisabled() {
		return middlewareDisabled;
	}
}
