/*
 * Plays sound cues for werewolf game events through RoomSocketEngineHelper.playMedia, with each
 * handler catching its own exceptions and only printing them. At game start or room restore it
 * chooses a sunset media key from the roles present in the role map and keeps it in
 * SUNSET_MEDIA_BG. handleSunSet plays that key later, and handleGameOver and destroy clear it. So
 * handleStart or handleRestoreRoom has to run before handleSunSet, or the key is empty and no
 * sunset sound plays.
 */
package cybemex.project.game;

import android.content.Context;
import android.text.TextUtils;

import com.common.lifecycle.Destroyable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.StartResult;

public class WereWolfBackGroundMusicManager implements Destroyable {

    private Context mContext;
    private WereWolfGameContext mWolfGameContext;

    /**
     * Sunset media key chosen at start or restore. While it is empty, handleSunSet plays nothing.
     */
    private String SUNSET_MEDIA_BG = "";

    public WereWolfBackGroundMusicManager(WereWolfGameContext context) {
        mWolfGameContext = context;
        mContext = mWolfGameContext.getAndroidContext();
    }


    /**
     * Tests role keys from the largest set down, so the first full match wins; only key presence
     * counts, not the counts mapped to them. Example: {seer:1, werewolf:3, witch:1} has no guard,
     * so the first test fails and the second returns MEDIA_SEER_WITCH_WOLF. A map without both
     * seer and werewolf returns SUNSET_NORMAL_PEOPLE. A null map throws inside the try, is
     * printed, and also yields that default.
     */
    private String getSunSetMedia(Map<String,Integer> maps){
        String sunset_media = "SUNSET_NORMAL_PEOPLE";
        try{
            if(maps.containsKey("seer")
                    && maps.containsKey("werewolf")
                    && maps.containsKey("guard")
                    && maps.containsKey("witch"))
            {
                sunset_media = "MEDIA_SEER_GUARD_WITCH_WOLF";
            }
            else if(
                    maps.containsKey("seer")
                            && maps.containsKey("werewolf")
                            && maps.containsKey("witch")
                    )
            {
                sunset_media = "MEDIA_SEER_WITCH_WOLF";
            }
            else if(
                    maps.containsKey("seer")
                            && maps.containsKey("werewolf")
                            && maps.containsKey("guard")
                    )
            {
                sunset_media = "MEDIA_SEER_GUARD_WOLF";
            }
            else if(
                    maps.containsKey("seer")
                            && maps.containsKey("werewolf")
                    ){
                sunset_media = "MEDIA_SEER_WOLF";
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return sunset_media;
    }

    /**
     * A null result or role_map falls into the catch or the inner method's catch, so the caller
     * always gets a key, at worst the default.
     */
    private String getSunSetMedia(StartResult result){
        String sunset_media = "SUNSET_NORMAL_PEOPLE";
        try{
            final Map<String,Integer> maps = result.role_map;
            sunset_media = getSunSetMedia(maps);
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return sunset_media;
    }


    public void handleStart(StartResult result) {
        try {
            // The key is stored before the start sound plays, so a failure in playMedia still
            // leaves the sunset key set.
            SUNSET_MEDIA_BG = getSunSetMedia(result);
            RoomSocketEngineHelper.playMedia(mContext,"start",0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleAssignedRole() {
        try {
            RoomSocketEngineHelper.playMedia(mContext,"assigned_role",0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Plays the stored key for observers, in rooms without night_speak, or for any role other than
     * werewolf_king, werewolf or demon. Wolf-side players in a night_speak room hear nothing. This
     * handler catches Throwable rather than Exception.
     */
    public void handleSunSet() {
        try {
            if (mWolfGameContext.isObserver()
                    || !mWolfGameContext.getRoomConfig().night_speak
                    || !(TextUtils.equals(mWolfGameContext.getSelfRole(), "werewolf_king")
                    || TextUtils.equals(mWolfGameContext.getSelfRole(), "werewolf")
                    || TextUtils.equals(mWolfGameContext.getSelfRole(), "demon"))) {
                if (!TextUtils.isEmpty(SUNSET_MEDIA_BG)) {
                    RoomSocketEngineHelper.playMedia(mContext, SUNSET_MEDIA_BG, 0);
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleSunUp() {
        try {
            RoomSocketEngineHelper.playMedia(mContext,"sunup",0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleBoom() {
        try {
            RoomSocketEngineHelper.playMedia(mContext,"boom",0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleLink() {
        try {
            RoomSocketEngineHelper.playMedia(mContext,"link",0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleVote() {
        try {
            RoomSocketEngineHelper.playMedia(mContext,"vote",0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Lets a client rejoining a running game get its sunset key from the restored room config
     * without handleStart. It plays no sound itself.
     */
    public void handleRestoreRoom(RestoreResult result) {
        try {
            SUNSET_MEDIA_BG = getSunSetMedia(result.room_info.config.role_map);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleGameOver(GameOverResult result) {
        try {
            // The key is cleared before win_type is read, so even a null win_type, which throws,
            // leaves later sunsets silent. Win types other than the three listed play nothing.
            SUNSET_MEDIA_BG = "";
            if (result.win_type.equals("people")) {
                RoomSocketEngineHelper.playMedia(mContext,"GAMEOVER_PEOPLE_WIN",0);
            } else if (result.win_type.equals("werewolf")) {
                RoomSocketEngineHelper.playMedia(mContext,"GAMEOVER_WOLF_WIN",0);
            } else if (result.win_type.equals("third_party")) {
                RoomSocketEngineHelper.playMedia(mContext,"GAMEOVER_CUPID_WIN",0);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void destroy() {
        try {
            // The leave sound is played first because it needs mContext, which is nulled just
            // below.
            RoomSocketEngineHelper.playMedia(mContext,"leave",0);
            if(mWolfGameContext != null){
                mWolfGameContext = null;
            }
            if(mContext != null){
                mContext = null;
            }
            SUNSET_MEDIA_BG = "";
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
