/*
 * Lets Cupid pick two members. The confirm button sends a couple message only when exactly two
 * positions are selected, then closes; otherwise the dialog stays open.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import java.util.List;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfCupidSelectDialog extends WereWolfBaseSelectDialog {

    public WereWolfCupidSelectDialog(Context context, List<WereWolfSelectMember> members, String title) {
        super(context, members, 2);
        initView(title);
    }

    private void initView(String title) {
        setTitle(title);
        setButtonType(0);
        getOneButton().setOnClickListener(v -> {
            if (selectIslegal()) {
                // Both positions are lowered by one before sending, so picks 3 and 7 go out as 2
                // and 6.
                RoomSocketEngineHelper.sendCoupleMessage(getRealPosition().get(0) - 1, getRealPosition().get(1) - 1);
                dismiss();
            }
        });
    }

    /**
     * True only for a non-null list of exactly two positions.
     */
    private boolean selectIslegal() {
        List<Integer> position = getRealPosition();
        return position != null && position.size() == 2;
    }
}
