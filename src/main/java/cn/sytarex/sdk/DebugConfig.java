/*
 * Picks a debug level once, at class load, and uses it to redirect media URLs in internal builds.
 */
package cn.sytarex.sdk;

public class DebugConfig {
	final static DebugConfig instance = new DebugConfig();

	/**
	 * Only LIMITED_INTERNAL or NORMAL is chosen here; INTERNAL is never assigned.
	 */
	public final static DEBUG_LEVEL debugLevel = ServerConfig.INTERNAL_MODE ? DEBUG_LEVEL.LIMITED_INTERNAL : DEBUG_LEVEL.NORMAL;

	public enum DEBUG_LEVEL {
		NORMAL,
		INTERNAL,
		LIMITED_INTERNAL;
	};

	public static DebugConfig getInstance() {
		return instance;
	}

	public static final DEBUG_LEVEL getDebugLevel() {
		return debugLevel;
	}

	public String resolveMediaUrl(String url) {

		switch (debugLevel) {
		case LIMITED_INTERNAL: {
			url = "ws://192.168.1.135:3600/media";
			break;
		}
		default:
		}

		return url;
	}
}
