/*
 * Lets the user choose a speech direction. Two members are shown side by side through
 * WereWolfSelectMemberHolder.showAsSelectMember. Two buttons, both styled as confirm buttons, send
 * "left" or "right" through RoomSocketEngineHelper.sendSpeechDirection and then close the dialog.
 * Colors are read through getContext() on the dialog itself.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.view.View;

import com.R;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSelectMemberHolder;

public class WereWolfSheriffSpeechOrderDialog extends WereWolfBaseDialog {

    public WereWolfSheriffSpeechOrderDialog(Context context, WereWolfSelectMember selectLeftMember, WereWolfSelectMember selectRightMember) {
        super(context);
        setTitle(MessageUtils.getString(R.string.choose_speech_direction));
        View view = View.inflate(context, R.layout.layout_werewolf_sheriff_speech_order, null);
        View leftMember = view.findViewById(R.id.id_werewolf_left_member);
        View rightMember = view.findViewById(R.id.id_werewolf_right_member);
        WereWolfSelectMemberHolder leftHolder = new WereWolfSelectMemberHolder(leftMember);
        WereWolfSelectMemberHolder rightHolder = new WereWolfSelectMemberHolder(rightMember);
        // The left card shows the first member passed in and the right card shows the second, so
        // the argument order must match the direction each button sends.
        leftHolder.showAsSelectMember(selectLeftMember);
        rightHolder.showAsSelectMember(selectRightMember);
        setDialogContentView(view);
        // Type 1 exposes the two buttons. Both are then given the confirm background and white
        // text, so the two directions look alike and neither is styled as a cancel.
        setButtonType(1);
        getTwoButtonLeft().setText(MessageUtils.getString(R.string.left_speech));
        getTwoButtonLeft().setBackgroundResource(R.drawable.drawable_werewolf_confirm_button);
        getTwoButtonLeft().setTextColor(getContext().getResources().getColor(android.R.color.white));
        getTwoButtonLeft().setOnClickListener(v -> {
            // The plain string "left" is the value sent for this choice, and the dialog closes
            // right after sending it.
            RoomSocketEngineHelper.sendSpeechDirection("left");
            dismiss();
        });
        getTwoButtonRight().setText(MessageUtils.getString(R.string.right_speech));
        getTwoButtonRight().setBackgroundResource(R.drawable.drawable_werewolf_confirm_button);
        getTwoButtonRight().setTextColor(getContext().getResources().getColor(android.R.color.white));
        getTwoButtonRight().setOnClickListener(v -> {
            // The right button mirrors the left one and differs only in sending "right".
            RoomSocketEngineHelper.sendSpeechDirection("right");
            dismiss();
        });
    }
}
