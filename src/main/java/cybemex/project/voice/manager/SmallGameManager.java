/*
 * Keeps the fixed set of small game marks and derives everything from that one array: the list the
 * game window shows, whether a mark is known, the GIF asset path, the display name from string
 * resources and the icon. Unknown marks fall back to an empty path, to the mark itself as name, or
 * to a shared icon. SmallGame is the value passed around for one play.
 */
package cybemex.project.voice.manager;

import com.R;
import com.common.lifecycle.Destroyable;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.utils.MessageUtils;

/**
 * The room's small games: the list the game window offers, and where each game's animation lies
 * in the assets (voice_game/MARK.gif).
 */
public class SmallGameManager implements Destroyable {

    private static final String ANIM_DIR = "voice_game/";

    /**
     * This order is the order of getSmallGameList. A mark must appear here for supportGameType and
     * findAnimPathByMark to accept it.
     */
    private static final String[] MARKS = {
            "dice", "coins", "finger_guessing", "mic", "octopus", "light", "points", "applause"
    };

    private static volatile SmallGameManager instance;

    /**
     * Double-checked locking on the volatile field: only the first calls take the lock, and the
     * volatile read keeps another thread from seeing a half-built instance.
     */
    public static SmallGameManager getInstance() {
        if (instance == null) {
            synchronized (SmallGameManager.class) {
                if (instance == null) {
                    instance = new SmallGameManager();
                }
            }
        }
        return instance;
    }

    private SmallGameManager() {
    }

    /**
     * One game for the window: each entry has its mark and no result yet.
     */
    public List<SmallGame> getSmallGameList() {
        // Each call builds a new list of new SmallGame objects, all with lastFrame and delayTime
        // 0.
        List<SmallGame> list = new ArrayList<>();
        for (String mark : MARKS) {
            list.add(new SmallGame(mark, 0, 0));
        }
        return list;
    }

    public boolean supportGameType(String mark) {
        for (String m : MARKS) {
            if (m.equals(mark)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asset path of the game's animation.
     */
    public String findAnimPathByMark(SmallGame smallGame) {
        // A null game or a mark not in MARKS gives an empty path; for example, dice gives
        // voice_game/dice.gif.
        if (smallGame == null || !supportGameType(smallGame.getMark())) {
            return "";
        }
        return ANIM_DIR + smallGame.getMark() + ".gif";
    }

    public String findNameByMark(String mark) {
        // Any mark without a case is returned as its own name.
        switch (mark) {
            case "dice":
                return MessageUtils.getString(R.string.str_voice_game_dice);
            case "coins":
                return MessageUtils.getString(R.string.str_voice_game_coins);
            case "finger_guessing":
                return MessageUtils.getString(R.string.str_voice_game_finger_guessing);
            case "mic":
                return MessageUtils.getString(R.string.str_voice_game_mic);
            case "octopus":
                return MessageUtils.getString(R.string.str_voice_game_octopus);
            case "light":
                return MessageUtils.getString(R.string.str_voice_game_light);
            case "points":
                return MessageUtils.getString(R.string.str_voice_game_points);
            case "applause":
                return MessageUtils.getString(R.string.str_voice_game_applause);
            default:
                return mark;
        }
    }

    public int findIconByMark(String mark) {
        // Only four marks have their own icon; coins, finger_guessing, octopus, light and any
        // unknown mark share the emotion icon.
        switch (mark) {
            case "dice":
                return R.drawable.ico_game_dice_6;
            case "mic":
                return R.drawable.ico_voice_speak_mic;
            case "points":
                return R.drawable.ico_voice_game_score_9;
            case "applause":
                return R.drawable.ico_voice_like_room;
            default:
                return R.drawable.ico_voice_speak_emotion;
        }
    }

    @Override
    public void destroy() {
        // Clearing the instance makes the next getInstance build a new one; the manager holds no
        // other state.
        instance = null;
    }

    /**
     * One play: the game's mark, its result (the frame the animation stops on, e.g. the die face)
     * and how many seconds the result stays.
     */
    public static class SmallGame {
        private String mark;
        private int lastFrame;
        private int delayTime;

        public SmallGame(String mark, int lastFrame, int delayTime) {
            this.mark = mark;
            this.lastFrame = lastFrame;
            this.delayTime = delayTime;
        }

        public String getMark() {
            return mark;
        }

        public int getLastFrame() {
            return lastFrame;
        }

        public int getDelayTime() {
            return delayTime;
        }
    }
}
