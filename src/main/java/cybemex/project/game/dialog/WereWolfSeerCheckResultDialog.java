/*
 * Shows the outcome of checking one member. The member's card appears on the shared check-result
 * layout, with an HTML-formatted message naming the role. MessageUtils.getManType maps the role
 * string to a resource, and WereWolfStringUtils turns that resource into the text that fills
 * werewolf_game_check_result_text. A single button only closes the dialog; nothing is sent to the
 * room.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.R;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSelectMemberHolder;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfSeerCheckResultDialog extends WereWolfBaseDialog {
    public WereWolfSeerCheckResultDialog(@NonNull Context context, String role, WereWolfSelectMember selectMember) {
        super(context);
        setTitle(MessageUtils.getString(R.string.operation_check));
        View view = View.inflate(context, R.layout.layout_werewolf_check_result, null);
        WereWolfSelectMemberHolder selectMemberHolder = new WereWolfSelectMemberHolder(view);
        selectMemberHolder.setPosition(selectMember.memberPosition);
        // As in the save dialog, -1 is passed for both the self and last-protect positions on this
        // card.
        selectMemberHolder.setSelfPosition(-1);
        selectMemberHolder.setLastProtectPosition(-1);
        selectMemberHolder.setName(selectMember.memberName);
        selectMemberHolder.setHead(selectMember.memberImage);
        selectMemberHolder.setSelect(false);
        TextView mMessage = view.findViewById(R.id.id_werewolf_checkresult_text);
        // From API 24 (N), Html.fromHtml takes a mode flag, and the one-argument form is
        // deprecated there. Older versions only have the one-argument form, so each branch renders
        // the same markup with the call its platform supports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMessage.setText(Html.fromHtml(MessageUtils.getString(R.string.werewolf_game_check_result_text, WereWolfStringUtils.getString(MessageUtils.getManType(role))), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mMessage.setText(Html.fromHtml(MessageUtils.getString(R.string.werewolf_game_check_result_text, WereWolfStringUtils.getString(MessageUtils.getManType(role)))));
        }
        setDialogContentView(view);
        setButtonType(0);
        getOneButton().setOnClickListener(v -> {
            dismiss();
        });
    }
}
