/*
 * A single-selection dialog over the given members that passes its parent the hand-over title, the
 * key "hand_over" and the number 1; the parent does the rest.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;

import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfHandOverDialog extends WereWolfOnePersonSelectDialog {
    public WereWolfHandOverDialog(Context context, List<WereWolfSelectMember> members) {
        super(context, members, MessageUtils.getString(R.string.handover_title), "hand_over", 1);
    }
}
