/*
 * Shared string constants: service and API names, the preferences file name, and the login and
 * logout action strings. The values themselves are the identifiers, so editing one changes the key
 * that every user of the constant matches against.
 */
package cn.sytarex.service;

public interface ServiceConstants {
	public static final String THUMB_SERVICE = "thumb_service";
	public static final String ORBIT_SERVICE = "orbit_service";
	public static final String UDP_CHECKER = "udp_checker";
	
	public static final String BASE_API = "base_api";
	public static final String CUSTOM_API = "custion_api";
	public static final String BANHUI_API = "banhui_api";
	public static final String USER = "user";
	
	public static final String PREFERENCES_NAME = "sytarexService_perference";
	
	public static final String ACTION_USER_LOGINED="action:user_logined";
	public static final String ACTION_USER_LOGOUT="action:user_logout";
}
