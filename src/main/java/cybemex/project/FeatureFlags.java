package cybemex.project;

import cn.cybemex.werewolfChina.R;

/**
 * Build-time choices of this app (the Chinese werewolf build): its icon, which share provider of
 * SharePoolManager its screens use, and the features it ships with.
 */
public class FeatureFlags {

    /** Small and large icon of the app's notifications. */
    public static final int appIcon = R.mipmap.ic_launcher;

    /** Share provider of the werewolf game screens (see SharePoolManager). */
    public static final String SHARE_PROVIDER = "werewolf";

    /** Share provider of the voice rooms and the lobby. */
    public static final String SHARE_PROVIDER_TYPE = "voice";

    /** Private voice rooms are offered from chat. */
    public static final boolean privateRoomEnabled = true;

    /** This is not the Kuaiwan build: invite and share links use the plain paths. */
    public static boolean isKuaiwan() {
        return false;
    }

    public static boolean isChinaVersion() {
        return true;
    }

    public static boolean isOverseasBuild() {
        return false;
    }

    /** Overseas share platforms (Facebook, Line) are left out of this build. */
    public static boolean isOverseasShareDisabled() {
        return !isOverseasBuild();
    }
}
