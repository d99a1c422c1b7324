/*
 * Sets up the one-person select dialog for the demon's check, passing the check-card title, the
 * key "demon_check" and 0 to the parent.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;
import java.util.List;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfDemonCheckDialog extends WereWolfOnePersonSelectDialog {

    public WereWolfDemonCheckDialog(Context context, List<WereWolfSelectMember> members) {
        super(context, members,
                WereWolfStringUtils.getString(R.string.check_card_title),
                "demon_check", 0);
    }

}
