/*
 * Notice that shows a wolf or wolf-king image, a hint title and a message with the given member's
 * seat number. Its single button only dismisses it. The dialog still has to be shown through
 * show() or showDialog.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfBoomDialog extends WereWolfBaseDialog {

    public WereWolfBoomDialog(@NonNull Context context, boolean isWolfKing, WereWolfSelectMember member) {
        super(context);
        View contentView = View.inflate(context, R.layout.layout_werewolf_dialog_boom, null);
        ImageView mImage = (ImageView) contentView.findViewById(R.id.id_werewolf_boom_iv);
        TextView mMessage = (TextView) contentView.findViewById(R.id.id_werewolf_boom_message);
        if (isWolfKing) {
            mImage.setImageResource(R.mipmap.role_wolf_king);
        } else {
            mImage.setImageResource(R.mipmap.role_wolf);
        }
        setTitle(MessageUtils.getString(R.string.dialog_hint));
        // The seat number is turned into a string to fill the format. A null member would fail
        // here.
        mMessage.setText(WereWolfStringUtils.getFormattedString(R.string.werewolf_game_boom_message,
                Integer.toString(member.memberPosition)));
        setDialogContentView(contentView);
        // The button bar is added before getOneButton() is read, because that getter is null until
        // then.
        setButtonType(WereWolfBaseDialog.ONE_BUTTON);
        getOneButton().setOnClickListener(v -> {
            dismiss();
        });
    }
}
