/*
 * Opens a single-person selection dialog over the given members. It passes the check-card title,
 * the action name "check" and the value 0 to the shared selection base class.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;

import java.util.List;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfSeerCheckDialog extends WereWolfOnePersonSelectDialog {

    public WereWolfSeerCheckDialog(Context context, List<WereWolfSelectMember> members) {
        super(context, members, WereWolfStringUtils.getString(R.string.check_card_title), "check", 0);
    }
}
