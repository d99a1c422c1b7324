/*
 * Classifies seat positions, either the local user's position (read from PersonalDataHolder on
 * every call) or a position passed in. Seat 0 is the master seat, and 1 up to
 * VoiceRoomConfig.getMaxChairNumber() are player chairs. Any negative value is illegal, and -1
 * means the seat was given up. The no-argument checks return false when no personal data is
 * loaded, except isIllegalPosition(), which then returns true.
 */
package cybemex.project.voice.utils;

import android.text.TextUtils;

import com.datasource.GlobalUserState;

import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.utils.Utils;
import cybemex.project.voice.config.VoiceRoomConfig;

public final class PositionHelper {

    public static boolean isMaster() {
        PersonalData personalData = PersonalDataHolder.getPersonalData();
        return personalData == null ? false : personalData.getSelfPosition() == 0;
    }

    public static boolean isPlayer() {
        boolean ret = false;
        PersonalData personalData = PersonalDataHolder.getPersonalData();
        if (personalData != null) {
            int position = personalData.getSelfPosition();
            // The master seat 0 is excluded, so with a maximum of 8 chairs, positions 1 to 8 count
            // as players and 9 does not.
            if (position <= VoiceRoomConfig.getMaxChairNumber() && position > 0) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isUpSeat() {
        boolean ret = false;
        PersonalData personalData = PersonalDataHolder.getPersonalData();
        if (personalData != null) {
            int position = personalData.getSelfPosition();
            // Unlike isPlayer, the lower bound includes 0, so the master also counts as being up
            // on a seat.
            if (position <= VoiceRoomConfig.getMaxChairNumber() && position >= 0) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isMaster(int position) {
        return position == 0;
    }

    public static boolean isPlayer(int position) {
        return position <= VoiceRoomConfig.getMaxChairNumber() && position > 0;
    }

    public static boolean isUpSeat(int position) {
        return position <= VoiceRoomConfig.getMaxChairNumber() && position >= 0;
    }


    public static boolean isSelf(String userId) {
        // A tourist id is never treated as the local user, even if it equals the stored user id.
        if (Utils.checkUserIdIsTourist(userId)) {
            return false;
        } else {
            return TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), userId);
        }
    }

    public static boolean isSelfPosition(int position) {
        PersonalData personalData = PersonalDataHolder.getPersonalData();
        return personalData == null ? false : personalData.getSelfPosition() == position;
    }

    public static boolean isGiveUpPosition(int position) {
        return -1 == position;
    }

    public static boolean isIllegalPosition() {
        PersonalData personalData = PersonalDataHolder.getPersonalData();
        return personalData == null ? true : personalData.getSelfPosition() < 0;
    }

    public static boolean isIllegalPosition(int position) {
        return position < 0;
    }
}
