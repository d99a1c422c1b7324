/*
 * Witch poison dialog: the one-person selection dialog with the posion_title title, the action key
 * "poison" and a count of 1.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;

import java.util.ArrayList;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfWitchOperationDialog extends WereWolfOnePersonSelectDialog {

    public WereWolfWitchOperationDialog(Context context, ArrayList<WereWolfSelectMember> members) {
        super(context, members, WereWolfStringUtils.getString(R.string.posion_title), "poison", 1);
    }

}
