/*
 * Opens a single-person selection dialog over the hand-over candidates. It passes the handover
 * title, the action name "hand_over" and the value 1 to the shared selection base class.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;

import java.util.ArrayList;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfSheriffChooseHandleOverDialog extends WereWolfOnePersonSelectDialog {

    public WereWolfSheriffChooseHandleOverDialog(Context context, ArrayList<WereWolfSelectMember> mHandleOverList) {
        super(context, mHandleOverList, WereWolfStringUtils.getString(R.string.handover_title), "hand_over", 1);
    }
}
