/*
 * One-person selection dialog with the take-away title, the "boom_away" key and a single button,
 * built over the given members.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;
import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfBoomAwayDialog extends WereWolfOnePersonSelectDialog {

    public WereWolfBoomAwayDialog(Context context, List<WereWolfSelectMember> data) {
        super(context, data, MessageUtils.getString(R.string.takeaway_title), "boom_away", ONE_BUTTON);
    }
}
