/*
 * One-person selection dialog for checking a card, with two buttons. The left button cancels
 * through RxHelper with a card refresh event and closes the dialog. The right button sends the
 * chosen seat under "card_check" only when selectIslegal() passes, then closes the dialog.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.garteria.RxHelper;
import com.R;
import java.util.List;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.card.CardEvents;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfCardCheckDialog extends WereWolfOnePersonSelectDialog {

    public WereWolfCardCheckDialog(Context context, List<WereWolfSelectMember> data) {
        super(context, data, MessageUtils.getString(R.string.check_card_title), "card_check", TWO_BUTTON);
        getTwoButtonLeft().setOnClickListener(v -> {
            RxHelper.cancel(new CardEvents.CardRefreshEvent());
            dismiss();
        });
        getTwoButtonRight().setOnClickListener(v -> {
            if (selectIslegal()) {
                // The seat is read before dismiss() because dismissing empties the adapter's
                // member list.
                RoomSocketEngineHelper.sendPositionMessage("card_check", getRealPosition().get(0));
                dismiss();
            }
        });
    }
}
