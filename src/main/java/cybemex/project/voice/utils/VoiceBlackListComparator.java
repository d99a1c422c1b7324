/*
 * Orders room users for the blacklist: the master at seat 0 sorts last, users beyond the chair
 * range sort before seated users, and remaining ties compare enter_time strings ignoring case.
 */
package cybemex.project.voice.utils;

import java.util.Comparator;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.voice.config.VoiceRoomConfig;

public class VoiceBlackListComparator implements Comparator<EnterRoomResult.EnterRoomUserItem> {
    @Override
    public int compare(EnterRoomResult.EnterRoomUserItem o1, EnterRoomResult.EnterRoomUserItem o2) {
        if (o1.position == 0) {
            return 1;
        }
        if (o2.position == 0) {
            return -1;
        }
        // With 8 chairs, a user at 12 comes before one at 3; two seated users, or two beyond the
        // range, go on to the enter_time comparison.
        if (o1.position > VoiceRoomConfig.getMaxChairNumber() && o2.position <= VoiceRoomConfig.getMaxChairNumber()) {
            return -1;
        } else if (o1.position <= VoiceRoomConfig.getMaxChairNumber() && o2.position > VoiceRoomConfig.getMaxChairNumber()) {
            return 1;
        }
        return o1.enter_time.compareToIgnoreCase(o2.enter_time);
    }
}
