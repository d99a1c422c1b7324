/*
 * Opens a single-person selection dialog over the given members. It passes the take-away title,
 * the action name "take_away" and the value 0 to the shared selection base class.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;

import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfTakeAwayDialog extends WereWolfOnePersonSelectDialog {

    public WereWolfTakeAwayDialog(Context context, List<WereWolfSelectMember> members) {
        super(context, members, MessageUtils.getString(R.string.takeaway_title), "take_away", 0);
    }

}
