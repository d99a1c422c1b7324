/*
 * Maps a game mode string to drawable resource ids for the day and night backgrounds and their
 * status bars. Modes fall into four groups: "pre_simple", "simple" with its 6, 9 and 10 variants,
 * "normal" with "normal_guard", and "high_king". A null, empty or unmatched mode gets the simple
 * group's drawable. The two icon methods also branch on the running API level and choose the
 * "with_bar" drawables from API 21 up, while the status bar methods do not check the API level.
 * All methods are static and keep no state.
 */
package cybemex.project.game.werewolfres;

import android.os.Build;
import android.text.TextUtils;

public class WereWolfResources {
    /**
     * TextUtils.equals is null-safe, so a null mode gives false.
     */
    public static boolean isHighKingMode(String type) {
        return TextUtils.equals(type, "high_king");
    }

    /**
     * The empty check comes first because switching on a null String would throw a
     * NullPointerException.
     */
    public static int getSunsetIcon(String type) {
        if (TextUtils.isEmpty(type)) {
            return com.R.drawable.ico_werewolf_game_simple_sunset;
        }
        if (Build.VERSION.SDK_INT >= 21) {//5.0 以上可用状态栏作为背景
            // A mode matching no case leaves the switch and falls through to the return after the
            // if/else.
            switch (type) {
                case "pre_simple":
                case "pre_simple_new": {
                    return com.R.drawable.ico_werewolf_presimple_game_sunset_with_bar;
                }
                case "simple":
                case "simple_6":
                case "simple_9":
                case "simple_10": {
                    return com.R.drawable.ico_werewolf_simple_game_sunset_with_bar;
                }
                case "normal":
                case "normal_guard": {
                    return com.R.drawable.ico_werewolf_normal_game_sunset_with_bar;
                }
                case "high_king": {
                    return com.R.drawable.ico_werewolf_high_game_sunset_with_bar;
                }
            }
        } else {
            // Below API 21 the same groups map to the plain drawables.
            switch (type) {
                case "pre_simple":
                case "pre_simple_new": {
                    return com.R.drawable.ico_werewolf_game_pre_simple_sunset;
                }
                case "simple":
                case "simple_6":
                case "simple_9":
                case "simple_10": {
                    return com.R.drawable.ico_werewolf_game_simple_sunset;
                }
                case "normal":
                case "normal_guard": {
                    return com.R.drawable.ico_werewolf_game_normal_sunset;
                }
                case "high_king": {
                    return com.R.drawable.ico_werewolf_game_high_sunset;
                }
            }
        }
        // Reached for unmatched modes on either API branch; on API 21 and up this still gives the
        // plain simple drawable, so "unknown" on API 23 returns ico_werewolf_game_simple_sunset.
        return com.R.drawable.ico_werewolf_game_simple_sunset;
    }

    /**
     * Same grouping and API branching as getSunsetIcon, with the sunup drawables.
     */
    public static int getSunupIcon(String type) {
        if (TextUtils.isEmpty(type)) {
            return com.R.drawable.ico_werewolf_game_simple_sunup;
        }

        if (Build.VERSION.SDK_INT >= 21) {//5.0 以上可用状态栏作为背景
            switch (type) {
                case "pre_simple":
                case "pre_simple_new": {
                    return com.R.drawable.ico_werewolf_presimple_game_sunup_with_bar;
                }
                case "simple":
                case "simple_6":
                case "simple_9":
                case "simple_10": {
                    return com.R.drawable.ico_werewolf_simple_game_sunup_with_bar;
                }
                case "normal":
                case "normal_guard": {
                    return com.R.drawable.ico_werewolf_normal_game_sunup_with_bar;
                }
                case "high_king": {
                    return com.R.drawable.ico_werewolf_high_game_sunup_with_bar;
                }
            }
        } else {
            switch (type) {
                case "pre_simple":
                case "pre_simple_new": {
                    return com.R.drawable.ico_werewolf_game_pre_simple_sunup;
                }
                case "simple":
                case "simple_6":
                case "simple_9":
                case "simple_10": {
                    return com.R.drawable.ico_werewolf_game_simple_sunup;
                }
                case "normal":
                case "normal_guard": {
                    return com.R.drawable.ico_werewolf_game_normal_sunup;
                }
                case "high_king": {
                    return com.R.drawable.ico_werewolf_game_high_sunup;
                }
            }
        }

        // As in getSunsetIcon, an unmatched mode on API 21 and up gets the plain simple drawable.
        return com.R.drawable.ico_werewolf_game_simple_sunup;
    }

    /**
     * Same empty check and grouping with no API branch; here unmatched modes are caught by the
     * default case rather than after the switch.
     */
    public static int getSunupStatusbar(String type) {
        if (TextUtils.isEmpty(type)) {
            return com.R.drawable.werewolf_simple_sunup_statusbar;
        }
        switch (type) {
            case "pre_simple":
            case "pre_simple_new": {
                return com.R.drawable.werewolf_pre_simple_sunup_statusbar;
            }
            case "simple":
            case "simple_6":
            case "simple_9":
            case "simple_10": {
                return com.R.drawable.werewolf_simple_sunup_statusbar;
            }
            case "normal":
            case "normal_guard": {
                return com.R.drawable.werewolf_normal_sunup_statusbar;
            }
            case "high_king": {
                return com.R.drawable.werewolf_high_sunup_statusbar;
            }
            default: {
                return com.R.drawable.werewolf_simple_sunup_statusbar;
            }
        }
    }


    /**
     * Night counterpart of getSunupStatusbar, with the same fallback to the simple group.
     */
    public static int getSunsetStatusbar(String type) {
        if (TextUtils.isEmpty(type)) {
            return com.R.drawable.werewolf_simple_sunset_statusbar;
        }
        switch (type) {
            case "pre_simple":
            case "pre_simple_new": {
                return com.R.drawable.werewolf_pre_simple_sunset_statusbar;
            }
            case "simple":
            case "simple_6":
            case "simple_9":
            case "simple_10": {
                return com.R.drawable.werewolf_simple_sunset_statusbar;
            }
            case "normal":
            case "normal_guard": {
                return com.R.drawable.werewolf_normal_sunset_statusbar;
            }
            case "high_king": {
                return com.R.drawable.werewolf_high_sunset_statusbar;
            }
            default: {
                return com.R.drawable.werewolf_simple_sunset_statusbar;
            }
        }
    }

}
