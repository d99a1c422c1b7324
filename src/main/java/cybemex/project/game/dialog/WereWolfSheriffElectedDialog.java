/*
 * Announces the member who was elected sheriff. It inflates the elected layout, fills the message
 * format and a member card with position number, name and head image, and offers one button that
 * only closes the dialog. Unlike the holder-based dialogs, this one fills the card's views
 * directly.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ImageLoader;
import com.R;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfSheriffElectedDialog extends WereWolfBaseDialog {

    public WereWolfSheriffElectedDialog(@NonNull Context context, WereWolfSelectMember selectMember) {
        super(context);
        setTitle(WereWolfStringUtils.getString(R.string.werewolf_game_sheriff_handover));
        View view = View.inflate(context, R.layout.layout_werewolf_dialog_sheriff_elected, null);
        setTitle(WereWolfStringUtils.getString(R.string.werewolf_game_sheriff_elected_title));
        TextView mMessage = view.findViewById(R.id.id_werewolf_dialog_sheriff_text);
        // Integer.toString turns the seat into text for both the message argument and the position
        // label; for example, seat 3 gives "3".
        mMessage.setText(WereWolfStringUtils.getFormattedString(R.string.werewolf_game_sheriff_elected_text, Integer.toString(selectMember.memberPosition)));
        TextView mPosition = view.findViewById(R.id.id_werewolf_dialog_member_position);
        ImageView mHead = view.findViewById(R.id.id_werewolf_dialog_member_head);
        TextView mName = view.findViewById(R.id.id_werewolf_dialog_member_name);
        mPosition.setText(Integer.toString(selectMember.memberPosition));
        mName.setText(selectMember.memberName);
        // The head image is loaded asynchronously by ImageLoader, with R.mipmap.default_head
        // passed as the fallback resource.
        ImageLoader.loadImage(context, selectMember.memberImage, mHead, R.mipmap.default_head);
        setDialogContentView(view);
        setButtonType(0);
        getOneButton().setOnClickListener(v -> {
            dismiss();
        });
    }
}
