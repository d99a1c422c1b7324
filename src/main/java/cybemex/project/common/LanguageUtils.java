package cybemex.project.common;

import java.util.Locale;

import cn.cybemex.werewolfChina.R;

/**
 * The language of the game's texts and voice-overs. This app speaks Simplified Chinese, so the
 * narrator's media are the Chinese recordings in res/raw.
 */
public class LanguageUtils {

    /** Language code passed to the in-app pages ("zh", or the device language elsewhere). */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        return language == null || language.isEmpty() ? "zh" : language;
    }

    public static int getSunupMedia() { return R.raw.media_sunup; }
    public static int getSunsetWithSeerMedia() { return R.raw.media_sunset_with_seer; }
    public static int getSunsetWithoutSeerMedia() { return R.raw.media_sunset_without_seer; }
    public static int getSunsetNormalPeopleMedia() { return R.raw.media_sunset_normal_people; }
    public static int getSunsetOnlySeerMedia() { return R.raw.media_sunset_only_seer; }
    public static int getGameOverPeopleWinMedia() { return R.raw.media_gameover_people_win; }
    public static int getGameOverCupidWinMedia() { return R.raw.media_gameover_cupid_win; }
    public static int getGameOverWolfWinMedia() { return R.raw.media_gameover_wolf_win; }
    public static int getLinkMedia() { return R.raw.media_link; }
    public static int getStartMedia() { return R.raw.media_start; }
    public static int getVoteMedia() { return R.raw.media_vote; }
    public static int getAssignedRoleMedia() { return R.raw.media_assigned_role; }
    public static int getBoomMedia() { return R.raw.media_boom; }
    public static int getSeerWolfMedia() { return R.raw.media_seer_wolf; }
    public static int getSeerWitchWolfMedia() { return R.raw.media_seer_witch_wolf; }
    public static int getSeerGuardWolfMedia() { return R.raw.media_seer_guard_wolf; }
    public static int getSeerGuardWitchWolfMedia() { return R.raw.media_seer_guard_witch_wolf; }
}
