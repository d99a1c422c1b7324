/*
 * Shows one member's card (seat number, name, head image, not selected) and asks whether to save
 * that member. When isSelf is true, the dialog has two buttons. One declines and the other saves
 * that seat. Each sends its choice through RoomSocketEngineHelper and then closes the dialog.
 * Otherwise only a notice appears, with a single button that closes the dialog and sends nothing.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.R;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSelectMemberHolder;

public class WereWolfSaveDialog extends WereWolfBaseDialog {

    public WereWolfSaveDialog(@NonNull Context context, boolean isSelf, WereWolfSelectMember selectMember) {
        super(context);
        setTitle(MessageUtils.getString(R.string.operation_save_title));
        View view = View.inflate(context, R.layout.layout_werewolf_check_result, null);
        WereWolfSelectMemberHolder selectMemberHolder = new WereWolfSelectMemberHolder(view);
        selectMemberHolder.setPosition(selectMember.memberPosition);
        // The self and last-protect positions are both set to -1, the same values the seer result
        // dialog passes for this shared check-result layout.
        selectMemberHolder.setSelfPosition(-1);
        selectMemberHolder.setLastProtectPosition(-1);
        selectMemberHolder.setName(selectMember.memberName);
        selectMemberHolder.setHead(selectMember.memberImage);
        selectMemberHolder.setSelect(false);
        TextView mMessage = view.findViewById(R.id.id_werewolf_checkresult_text);
        setDialogContentView(view);
        if (isSelf) {
            // The position is concatenated with an empty string so it fills the get_killed format
            // as text; for example, position 5 becomes "5".
            mMessage.setText(context.getString(R.string.get_killed, selectMember.memberPosition + ""));
            // Type 1 is used with the two-button getters below, and type 0 with getOneButton in
            // the other branch.
            setButtonType(1);
            getTwoButtonLeft().setText(MessageUtils.getString(R.string.operation_unsave));
            getTwoButtonRight().setText(MessageUtils.getString(R.string.operation_save));
            // declining the save sends an empty "save" action
            getTwoButtonLeft().setOnClickListener(v -> {
                RoomSocketEngineHelper.sendEmptyType("save");
                dismiss();
            });
            getTwoButtonRight().setOnClickListener(v -> {
                // Confirming sends the position of the member shown on the card, so the save
                // targets the same seat the user sees.
                RoomSocketEngineHelper.savePeople(selectMember.memberPosition);
                dismiss();
            });
        } else {
            mMessage.setText(MessageUtils.getString(R.string.can_save_title));
            setButtonType(0);
            getOneButton().setOnClickListener(v -> {
                dismiss();
            });
        }
    }
}
