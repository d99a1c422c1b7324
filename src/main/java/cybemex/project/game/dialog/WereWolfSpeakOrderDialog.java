/*
 * Lets the user choose a speech direction from two member cards built with
 * WereWolfSelectMemberHolder.showAsSelectMember on the speak-order layout. Two confirm-styled
 * buttons send "left" or "right" through RoomSocketEngineHelper.sendSpeechDirection and then close
 * the dialog. Button colors come from the constructor's context argument, not from getContext().
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.R;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSelectMemberHolder;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfSpeakOrderDialog extends WereWolfBaseDialog {
    public WereWolfSpeakOrderDialog(@NonNull Context context, WereWolfSelectMember selectLeftMember, WereWolfSelectMember selectRightMember) {
        super(context);
        setTitle(WereWolfStringUtils.getString(R.string.choose_speech_direction));
        View view = View.inflate(context, R.layout.layout_werewolf_dialog_speakorder, null);
        View leftMember = view.findViewById(R.id.id_werewolf_left_member);
        View rightMember = view.findViewById(R.id.id_werewolf_right_member);
        WereWolfSelectMemberHolder leftHolder = new WereWolfSelectMemberHolder(leftMember);
        WereWolfSelectMemberHolder rightHolder = new WereWolfSelectMemberHolder(rightMember);
        // Left and right cards follow the argument order, matching the direction each button
        // sends.
        leftHolder.showAsSelectMember(selectLeftMember);
        rightHolder.showAsSelectMember(selectRightMember);
        setDialogContentView(view);
        // Type 1 gives the two-button layout. Both buttons are fetched once into locals and then
        // styled identically, with the confirm background and white text.
        setButtonType(1);
        Button leftButton = getTwoButtonLeft();
        leftButton.setBackgroundResource(R.drawable.drawable_werewolf_confirm_button);
        leftButton.setText(WereWolfStringUtils.getString(R.string.left_speech));
        leftButton.setTextColor(context.getResources().getColor(android.R.color.white));
        leftButton.setOnClickListener(v -> {
            // The string "left" is sent as the direction, and the dialog then closes.
            RoomSocketEngineHelper.sendSpeechDirection("left");
            dismiss();
        });
        Button rightButton = getTwoButtonRight();
        rightButton.setBackgroundResource(R.drawable.drawable_werewolf_confirm_button);
        rightButton.setTextColor(context.getResources().getColor(android.R.color.white));
        rightButton.setText(WereWolfStringUtils.getString(R.string.right_speech));
        rightButton.setOnClickListener(v -> {
            // The right button mirrors the left one and sends "right".
            RoomSocketEngineHelper.sendSpeechDirection("right");
            dismiss();
        });
    }
}
