/*
 * Shows which seat handed the sheriff role to which seat. The receiving member is drawn through
 * WereWolfSelectMemberHolder, and both members' positions go into the from and to labels. Its one
 * button only dismisses.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.R;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSelectMemberHolder;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfHandOverSheriffResultDialog extends WereWolfBaseDialog {
    public WereWolfHandOverSheriffResultDialog(@NonNull Context context, WereWolfSelectMember whoHandToMe, WereWolfSelectMember handTo) {
        super(context);
        View content = View.inflate(context, R.layout.layout_werewolf_dialog_handover_sheriff, null);
        new WereWolfSelectMemberHolder(content).showAsSelectMember(handTo);
        TextView from = (TextView) content.findViewById(R.id.id_werewolf_handover_from);
        TextView to = (TextView) content.findViewById(R.id.id_werewolf_handover_to);
        // Positions are ints, so they are converted to strings first; an int passed straight to
        // setText would be taken as a string resource id.
        from.setText(Integer.toString(whoHandToMe.memberPosition));
        to.setText(Integer.toString(handTo.memberPosition));
        setTitle(WereWolfStringUtils.getString(R.string.sheriff_associate_title));
        setDialogContentView(content);
        setButtonType(0);
        getOneButton().setOnClickListener(v -> dismiss());
    }
}
