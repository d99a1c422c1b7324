/*
 * Resolves server hosts and endpoint URLs once, in a static initializer, for the ENVIRONMENT key.
 * Each map holds one kind of value per environment, and each public constant is that map's entry
 * for ENVIRONMENT, or null where there is none. Loading this class needs
 * OrbitManager.getApplication() and also triggers SdkFeatures.initialize.
 */
package cn.sytarex.sdk;

import android.app.Application;
import android.util.Log;

import cn.sytarex.orbit.manager.OrbitManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

class ServerConfig {

	public static final String ENVIRONMENT;
	// The presence of this file switches to the internal hosts.
	public final static boolean INTERNAL_MODE = new File("/sdcard/sytarex/request_internal")
			.exists();

    /**
     * Lookup tables keyed by environment name. They are filled only inside the static block.
     */
    private static final  HashMap<String,String> HOST_MAP=new HashMap<String, String>();
    private static final  HashMap<String,String> PUSH_HOST_MAP=new HashMap<String, String>();
    private static final  HashMap<String,String> WEB_HOST_MAP=new HashMap<String, String>();
    private static final  HashMap<String,String> ROOM_URL_MAP=new HashMap<String, String>();
    private static final  HashMap<String,String> SERVER_URL_MAP=new HashMap<String, String>();
	
	public static final String HOST;
	
	public static final String WEB_HOST;

	public static final String PUSH_HOST;
	
	public static final String HTTPS_PREFIX = "https://";
	
	public static final String HTTP_PREFIX = "http://";
	
	public static final String ROOM_URL;

	public static final String SERVER_URL;

	static {
		Properties properties = new Properties();
		InputStream inputStream = null;
        // Any failure opening or loading the resource is swallowed. If the stream never opened,
        // closing null throws a NullPointerException, which is caught and printed.
        Application application = OrbitManager.getApplication();
		try {
			inputStream = application.getResources().openRawResource(
					cn.sytarex.c.ResourceIds.OtherIds.orbit_framework_config);
			properties.load(inputStream);
		} catch (Exception e) {
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        // ENVIRONMENT is fixed here, so the "werewolf" entries below decide every public constant.
        ENVIRONMENT = "werewolf";
		Log.e("Host", ENVIRONMENT);
		// Runs during this class's initialization, before the hosts are assigned.
		SdkFeatures.initialize();
		// INTERNAL_MODE is read once, when the class loads. Creating the file later has no effect
		// until the process restarts.
		HOST_MAP.put("xiaobanhui", INTERNAL_MODE ? "internal.service.example" : "main.service.example:8053");
		HOST_MAP.put("showcome", "media.service.example:8053");
		HOST_MAP.put("test", "test.service.example:8093");
        // The system property sytarex.host, where set, points the app at another server.
        HOST_MAP.put("werewolf", (String) cn.sytarex.support.ReflectUtil.invoke("android.os.SystemProperties", "get",
                "sytarex.host", "game.service.example"));

		PUSH_HOST_MAP.put("showcome", "push.service.example:8020");
		PUSH_HOST_MAP.put("test", "test.service.example:8093");

		WEB_HOST_MAP.put("xiaobanhui", INTERNAL_MODE ? "internal.service.example" : "main.service.example");

		// A key missing from a map yields null: with "werewolf", HOST is the sytarex.host setting
		// ("game.service.example" when unset) while WEB_HOST and PUSH_HOST are null.
		HOST = HOST_MAP.get(ENVIRONMENT);
		WEB_HOST = WEB_HOST_MAP.get(ENVIRONMENT);
		PUSH_HOST = PUSH_HOST_MAP.get(ENVIRONMENT);
		
		SERVER_URL_MAP.put("xiaobanhui", HTTPS_PREFIX + HOST + "/server/get");
		ROOM_URL_MAP.put("xiaobanhui", HTTPS_PREFIX + HOST + "/service/room/get");
		SERVER_URL_MAP.put("showcome", HTTPS_PREFIX + HOST + "/v1/server/get");
		ROOM_URL_MAP.put("showcome", HTTPS_PREFIX + HOST + "/v1/service/room/get");
		SERVER_URL_MAP
				.put("test", HTTPS_PREFIX + HOST + "/v1/server/get");
		ROOM_URL_MAP.put("test",
				HTTPS_PREFIX + HOST + "/v1/service/room/get");
        SERVER_URL_MAP
                .put("werewolf", HTTPS_PREFIX + HOST + "/media/checker");
		
		// No "werewolf" room entry exists, so ROOM_URL is null.
		ROOM_URL = ROOM_URL_MAP.get(ENVIRONMENT);
		SERVER_URL = SERVER_URL_MAP.get(ENVIRONMENT);
		
	}
	
}
