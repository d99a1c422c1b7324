/*
 * Single-choice voting dialog: the one-person selection dialog with the vote_title title, the
 * action key "vote" and a count of 1.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;

import java.util.List;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfVoteDialog extends WereWolfOnePersonSelectDialog {


    public WereWolfVoteDialog(Context context,
                              List<WereWolfSelectMember> members) {
        super(context, members, WereWolfStringUtils.getString(R.string.vote_title), "vote", 1);
    }

}
