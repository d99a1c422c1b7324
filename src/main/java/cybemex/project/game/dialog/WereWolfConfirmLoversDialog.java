/*
 * Displays the two members chosen as lovers in a read-only dialog. The constructor inflates a
 * two-slot layout and wraps each slot in a WereWolfSelectMemberHolder. Each holder renders one
 * lover in select-member style before the view becomes the dialog content.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.R;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSelectMemberHolder;

public class WereWolfConfirmLoversDialog extends WereWolfBaseDialog {

    public WereWolfConfirmLoversDialog(@NonNull Context context, String title, WereWolfSelectMember leftLover, WereWolfSelectMember rightLover) {
        super(context);
        setTitle(title);
        View view = View.inflate(context, R.layout.layout_werewolf_dialog_confirm_lovers, null);
        View member1View = view.findViewById(R.id.id_werewolf_left_member);
        View member2View = view.findViewById(R.id.id_werewolf_right_member);
        WereWolfSelectMemberHolder leftMember = new WereWolfSelectMemberHolder(member1View);
        WereWolfSelectMemberHolder rightMember = new WereWolfSelectMemberHolder(member2View);
        leftMember.showAsSelectMember(leftLover);
        rightMember.showAsSelectMember(rightLover);
        setDialogContentView(view);
        setButtonType(0);
        // The single button only dismisses; this dialog sends nothing and returns no choice.
        getOneButton().setOnClickListener(v -> {
            dismiss();
        });
    }
}
