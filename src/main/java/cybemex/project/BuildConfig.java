package cybemex.project;

import cn.cybemex.werewolfChina.R;

/**
 * Identity of the app build: the application id (also the key of its share provider, see
 * SharePoolManager) and the logo drawn on share cards.
 */
public final class BuildConfig {

    public static final String APP_ID = "cn.cybemex.werewolfChina";

    public static final int APP_LOGO = R.mipmap.ic_launcher;
}
