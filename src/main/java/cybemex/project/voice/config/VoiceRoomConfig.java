/*
 * Holds the current voice room's settings in static fields, so every caller reads and writes one
 * shared copy and no instance is passed around. Setters store values unchecked and getters return
 * them. A few answers are computed on each call: isSpyRoom and isBlurBg compare a stored type with
 * a constant, and transferTypeToShareTitle asks VoiceTopicManager for a description. The nested
 * SpyConfig holds the undercover game's state the same way: setSpyConfig copies a whole update and
 * clearLenGameConfig resets the per-round data. Only maxChairNumber is volatile, and only the seat
 * counter updates are synchronized.
 */
package cybemex.project.voice.config;

import android.text.TextUtils;

import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.manager.VoiceTopicManager;
import cybemex.project.voice.model.VoiceSpyConfigBean;
import cybemex.project.voice.model.VoiceSpyStart;

/**
 * The settings of the voice room being played. Seats are numbered from 0 (the master's) to
 * getMaxChairNumber(); positions above it are members without a seat.
 */
public class VoiceRoomConfig {

    /**
     * Volatile makes a new value visible to other threads at once. VoiceRoomDataSource compares
     * each member's position against it to split seated members from unseated ones.
     */
    private static volatile int maxChairNumber;
    /**
     * The string fields start empty rather than null. The setters do not check their input, so
     * null can still be stored.
     */
    private static String roomId = "";
    private static String roomTitle = "";
    private static String roomType = "";
    private static String psw = "";
    private static String background = "";
    private static String bgType = "";
    private static String roomOwnerId = "";
    /**
     * The ints start at 0 and the booleans at false until something sets them.
     */
    private static int roomPrice;
    private static int onLineNumber;
    /**
     * Only the two synchronized methods below write this field. Both lock the class, so concurrent
     * increments and decrements are not lost.
     */
    private static int onSeatNumber;
    private static boolean isPlaying;
    private static boolean isOwnerRoom;
    private static boolean isPurchased;
    private static boolean isSupportDeed;
    private static boolean isSupportSW;
    private static boolean isSmallWindowStyle;
    private static boolean isComeInBySW;

    public static int getMaxChairNumber() {
        return maxChairNumber;
    }

    /** The room's active_count less one (the master's seat). */
    public static void setMaxChairNumber(int number) {
        maxChairNumber = number;
    }

    public static String getRoomId() {
        return roomId;
    }

    public static void setRoomId(String id) {
        roomId = id;
    }

    public static String getRoomTitle() {
        return roomTitle;
    }

    public static void setRoomTitle(String title) {
        roomTitle = title;
    }

    /** The room's child_type: chat, sing, love, ..., undercover. */
    public static String getRoomType() {
        return roomType;
    }

    public static void setRoomType(String type) {
        roomType = type;
    }

    public static boolean isSpyRoom() {
        // True only when the stored child type equals the undercover constant. An unset, empty
        // type gives false.
        return TextUtils.equals(roomType, VoiceConstants.UNDERCOVER_TYPE);
    }

    /** The topic's description of the room type, or the type itself when no topic names it. */
    public static String transferTypeToShareTitle() {
        // When the topic manager returns null or empty for the type, the raw type is returned
        // unchanged.
        String des = VoiceTopicManager.getInstance().findTopicDesByType(roomType);
        return TextUtils.isEmpty(des) ? roomType : des;
    }

    public static String getPsw() {
        return psw;
    }

    public static void setPsw(String password) {
        psw = password;
    }

    public static String getBackground() {
        return background;
    }

    public static void setBackground(String url) {
        background = url;
    }

    public static void setBgType(String type) {
        bgType = type;
    }

    /** A background of type blur_avatar is shown blurred. */
    public static boolean isBlurBg() {
        return TextUtils.equals(bgType, VoiceConstants.BLUR_AVATAR);
    }

    public static String getRoomOwnerId() {
        return roomOwnerId;
    }

    public static void setRoomOwnerId(String id) {
        roomOwnerId = id;
    }

    public static int getRoomPrice() {
        return roomPrice;
    }

    public static void setRoomPrice(int price) {
        roomPrice = price;
    }

    public static int getOnLineNumber() {
        return onLineNumber;
    }

    public static void setOnLineNumber(int number) {
        onLineNumber = number;
    }

    public static synchronized void addOnSeatNumber() {
        onSeatNumber++;
    }

    public static synchronized void subOnSeatNumber() {
        // The count never goes below zero: a decrement at 0 is ignored, so an extra leave cannot
        // produce a negative count.
        if (onSeatNumber > 0) {
            onSeatNumber--;
        }
    }

    public static boolean isIsPlaying() {
        return isPlaying;
    }

    public static void setIsPlaying(boolean playing) {
        isPlaying = playing;
    }

    public static boolean isIsOwnerRoom() {
        return isOwnerRoom;
    }

    public static void setIsOwnerRoom(boolean ownerRoom) {
        isOwnerRoom = ownerRoom;
    }

    public static boolean isIsPurchased() {
        return isPurchased;
    }

    public static void setIsPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public static boolean isIsSupportDeed() {
        return isSupportDeed;
    }

    public static void setIsSupportDeed(boolean supportDeed) {
        isSupportDeed = supportDeed;
    }

    public static void setIsSupportSW(boolean supportSW) {
        isSupportSW = supportSW;
    }

    public static boolean isIsSupportSW() {
        return isSupportSW;
    }

    public static boolean isIsSmallWindowStyle() {
        return isSmallWindowStyle;
    }

    public static void setIsSmallWindowStyle(boolean smallWindowStyle) {
        isSmallWindowStyle = smallWindowStyle;
    }

    public static boolean isIsComeInBySW() {
        return isComeInBySW;
    }

    public static void setIsComeInBySW(boolean comeInBySW) {
        isComeInBySW = comeInBySW;
    }

    /**
     * The "undercover" (spy) game's settings: the two words, the rule switches, and whether the
     * master is setting them up or has done so.
     */
    public static class SpyConfig {
        /**
         * Static like the outer class, so one set of spy settings is shared by all code for the
         * current room.
         */
        private static String first = "";
        private static String second = "";
        private static boolean canInsertMic;
        private static boolean canGuessWord;
        private static boolean setSpyToGhost;
        private static boolean addOneSpy;
        private static boolean isConfiging;
        private static boolean isConfiged;
        private static boolean isDefaultSetting;
        private static VoiceSpyStart spyStart;

        public static String getFirst() {
            return first;
        }

        public static void setFirst(String word) {
            first = word;
        }

        public static String getSecond() {
            return second;
        }

        public static void setSecond(String word) {
            second = word;
        }

        public static boolean isCanInsertMic() {
            return canInsertMic;
        }

        public static void setCanInsertMic(boolean value) {
            canInsertMic = value;
        }

        public static boolean isCanGuessWord() {
            return canGuessWord;
        }

        public static void setCanGuessWord(boolean value) {
            canGuessWord = value;
        }

        public static boolean isSetSpyToGhost() {
            return setSpyToGhost;
        }

        public static void setSetSpyToGhost(boolean value) {
            setSpyToGhost = value;
        }

        public static boolean isAddOneSpy() {
            return addOneSpy;
        }

        public static void setAddOneSpy(boolean value) {
            addOneSpy = value;
        }

        public static boolean isIsConfiging() {
            return isConfiging;
        }

        public static void setIsConfiging(boolean value) {
            isConfiging = value;
        }

        public static boolean isIsConfiged() {
            return isConfiged;
        }

        public static void setIsConfiged(boolean value) {
            isConfiged = value;
        }

        public static boolean isIsDefaultSetting() {
            return isDefaultSetting;
        }

        public static void setIsDefaultSetting(boolean value) {
            isDefaultSetting = value;
        }

        public static VoiceSpyStart getSpyStart() {
            return spyStart;
        }

        public static void setSpyStart(VoiceSpyStart start) {
            spyStart = start;
        }

        /** Takes words and switches from an update the master sent. */
        public static void setSpyConfig(VoiceSpyConfigBean bean) {
            // A null update is ignored and leaves the previous words and switches in place.
            if (bean == null) {
                return;
            }
            first = bean.first;
            second = bean.second;
            // The server fields map onto differently named switches: can_cut_speaker sets
            // canInsertMic, can_guess sets canGuessWord, has_ghost sets setSpyToGhost and
            // more_undercover sets addOneSpy.
            canInsertMic = bean.can_cut_speaker;
            canGuessWord = bean.can_guess;
            setSpyToGhost = bean.has_ghost;
            addOneSpy = bean.more_undercover;
            // Any received update marks the settings as no longer the defaults.
            isDefaultSetting = false;
        }

        /** Forgets what belongs to one round: the words and the start. */
        public static void clearLenGameConfig() {
            // The rule switches and the isConfiging, isConfiged and isDefaultSetting flags are not
            // touched, so they carry over to the next round.
            first = "";
            second = "";
            spyStart = null;
        }
    }
}
