package cybemex.project.common.api;

import android.os.Build;

import java.util.HashMap;

import cybemex.project.common.utils.ReportEventUtils;

/**
 * What sets this app apart from its sister apps on the same backend: its id (sent as "app" with
 * every request and chat message), its layout choices, and the report of its "call" (recruit)
 * messages.
 */
public class AppInfo {

    private static final String APP = "werewolf";

    public static String getApp() {
        return APP;
    }

    /** This app places the game's card overlays with the usual gap (the compact one is not). */
    public static boolean isCompactLayout() {
        return false;
    }

    /** The game screens draw under a translucent status bar where the system has one. */
    public static boolean isImmersiveStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** This app shows the game record (wins, losses, escapes) on profiles. */
    public static boolean isCombatDetailHidden() {
        return false;
    }

    public static void reportCallSuccess() {
        reportCall("success");
    }

    public static void reportCallFailure() {
        reportCall("failure");
    }

    private static void reportCall(String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", result);
        ReportEventUtils.reportEvent("EVENT_GAME_CALL", map);
    }
}
