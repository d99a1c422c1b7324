/*
 * Holds a finished game's result and win history, and answers per-user questions about them.
 * isWin, isTie and overReason read game_data.gameOver and catch any exception, so a missing
 * game_data or gameOver yields false, false or null. getScoreFromHistory walks
 * history_data.winCounts without that guard.
 */
package cybemex.project.minigame.model;

import android.text.TextUtils;

import com.R;
import com.utils.IoUtils;
import com.common.api.Keepable;

import java.util.ArrayList;
import java.util.HashMap;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.MessageUtils;

public class MiniGameOver implements Keepable {

    public HashMap<Integer, EnterRoomResult.EnterRoomUserItem> users;

    /**
     * overReason compares winReason with this constant, and a match selects the opponent-gave-up
     * message.
     */
    private static final String USER_GIVE_IP = "user give up";

    public MiniGameOverGameData game_data;
    public MiniGameOverHistoryData history_data;

    public static class LevelInfo implements Keepable {

        public String score;

        public String levelInfo;

        public String gameType;

        public Level level;
    }

    public static class Level implements Keepable {

        public int star;

        public int val;

        public int score;
    }

    public static class OldLevel implements Keepable {

        public int star;

        public int val;
    }

    public static class ScoreData implements Keepable {

        public LevelInfo levelInfo;

        public String msg = "";

        public OldLevel oldLevelInfo;

        public int changeVal;
    }

    public static class MiniGameOverGameData implements Keepable {
        public boolean is_replay;

        public int game_id;

        public String gameState;

        public MiniGameOverDetail gameOver;
    }

    public static class MiniGameOverDetail implements Keepable {
        public String winUserId;
        public String winReason;
    }

    public static class MiniGameOverHistoryData implements Keepable {
        public int totalCount;

        public ArrayList<MiniGameOverHistoryDataItem> winCounts;
    }

    public static class MiniGameOverHistoryDataItem implements Keepable {
        public String user_id;

        public int count;
    }


    /**
     * 是否是winner
     */
    public boolean isWin(String userId) {
        // Any exception, such as a null game_data or gameOver, becomes false. TextUtils.equals
        // counts two nulls as equal, so a null userId against a null winUserId returns true.
        try {
            return TextUtils.equals(userId, game_data.gameOver.winUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否平局
     */
    public boolean isTie() {
        try {
            // A null or empty winUserId counts as a tie; a caught exception from a null game_data
            // or gameOver reports no tie.
            return TextUtils.isEmpty(game_data.gameOver.winUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从History中获取
     */
    public int getScoreFromHistory(String userId) {
        // A one-element array is used because a lambda may only capture effectively final locals.
        // It stays 0 when no item matches.
        final int[] score = {0};
        // There is no try here, so a null history_data throws. Each match overwrites the score:
        // for example, winCounts [{a,3},{b,1}] with userId b returns 1.
        IoUtils.forEach(history_data.winCounts, (item) -> {
            if (TextUtils.equals(item.user_id, userId)) {
                score[0] = item.count;
            }
        });
        return score[0];
    }

    /**
     * 获取对局停留的reason，如果有值不为空
     */
    public String overReason() {
        try {
            // Only the gave-up reason maps to text; any other reason, or a caught exception,
            // returns null.
            if (TextUtils.equals(game_data.gameOver.winReason, USER_GIVE_IP)) {
                return MessageUtils.getString(R.string.mini_game_v2_opponent_give_up);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
