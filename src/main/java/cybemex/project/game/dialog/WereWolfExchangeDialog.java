/*
 * Lets the player pick two members to swap, titled with the magician role text. Confirm requests
 * the exchange only once exactly two positions are chosen, then closes.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;
import java.util.List;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.util.WereWolfRoomHelper;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfExchangeDialog extends WereWolfBaseSelectDialog {

    public WereWolfExchangeDialog(Context context, List<WereWolfSelectMember> members) {
        super(context, members, 2);
        initView(WereWolfStringUtils.getString(R.string.werewolf_role_magician_title));
    }

    private void initView(String title) {
        setTitle(title);
        setButtonType(0);
        getOneButton().setOnClickListener(v -> {
            if (selectIslegal()) {
                // As in the Cupid dialog, each selected position is lowered by one, e.g. 4 and 9
                // become 3 and 8.
                WereWolfRoomHelper.requestExchange(getRealPosition().get(0) - 1, getRealPosition().get(1) - 1);
                dismiss();
            }
        });
    }

    private boolean selectIslegal() {
        List<Integer> position = getRealPosition();
        return position != null && position.size() == 2;
    }
}
