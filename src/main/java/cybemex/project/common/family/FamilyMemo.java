package cybemex.project.common.family;

import android.text.TextUtils;

import com.datasource.GlobalUserState;

import cybemex.project.common.family.model.FamilyInfo;
import cybemex.project.common.family.model.FamilyInfoApiResult;
import cybemex.project.common.family.model.FamilyMember;

/**
 * What the app remembers of the signed-in user's own family: updated whenever the user's profile
 * or the family's info is loaded, cleared when the user leaves it or signs out.
 */
public class FamilyMemo {

    public static final FamilyMemo iMemo = new FamilyMemo();

    private FamilyInfo family;

    private FamilyMemo() {
    }

    public static void UpdateMemo(FamilyInfo info) {
        iMemo.family = info;
    }

    /**
     * A family's info, as any family page loads it: remembered only when it is the user's own
     * family (the one remembered, or one the user owns or is listed in).
     */
    public static void UpdateMemo(FamilyInfoApiResult result) {
        FamilyInfo info = result == null ? null : result.group;
        if (info != null && (IsMyFamily(info._id) || IsMyFamily(info.group_id) || isMember(info))) {
            UpdateMemo(info);
        }
    }

    private static boolean isMember(FamilyInfo info) {
        String userId = GlobalUserState.getGlobalState().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (TextUtils.equals(userId, info.owner_id)) {
            return true;
        }
        if (info.members != null) {
            for (FamilyMember member : info.members) {
                if (member != null && TextUtils.equals(userId, member.user_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void ClearFamilyMemo() {
        iMemo.family = null;
    }

    public static boolean IsMyFamily(String familyId) {
        return !TextUtils.isEmpty(familyId) && TextUtils.equals(familyId, iMemo.getFamilyId());
    }

    public synchronized boolean isHasJoinFamily() {
        return family != null && !TextUtils.isEmpty(getFamilyId());
    }

    public synchronized String getFamilyId() {
        if (family == null) {
            return null;
        }
        return TextUtils.isEmpty(family.group_id) ? family._id : family.group_id;
    }

    /** The LeanCloud conversation of the family's chat. */
    public synchronized String getFamilyLcId() {
        return family == null ? null : family.lc_id;
    }

    public synchronized boolean isOwner() {
        return family != null && !TextUtils.isEmpty(family.owner_id)
                && TextUtils.equals(family.owner_id, GlobalUserState.getGlobalState().getUserId());
    }
}
