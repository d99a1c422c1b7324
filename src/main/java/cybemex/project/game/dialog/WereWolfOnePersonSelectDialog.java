/*
 * Lets the player pick exactly one member. The constructor passes 1 to the base select dialog and
 * wires either one confirm button or a skip/confirm pair. Confirm sends the event type with the
 * first selected real position through RoomSocketEngineHelper, then dismisses. Skip sends the
 * event type alone.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import java.util.List;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfOnePersonSelectDialog extends WereWolfBaseSelectDialog
{

    public WereWolfOnePersonSelectDialog(Context context,
                                         List<WereWolfSelectMember> memberItems, String title, String eventType,int dialogButtonType)
    {
        super(context, memberItems, 1);

        // A dialogButtonType other than 0 or 1 wires no buttons at all.
        if (dialogButtonType == 0) {
            initViewOneButton(title,eventType);
        } else if (dialogButtonType == 1) {
            initViewTwoButton(title,eventType);
        }
    }

    private void initViewOneButton(String title,String eventType) {
        setTitle(title);
        setButtonType(0);
        getOneButton().setOnClickListener(view -> {
            if (selectIslegal()) {
                RoomSocketEngineHelper.sendPositionMessage(eventType, getRealPosition().get(0));
                dismiss();
            }
        });
    }

    private void initViewTwoButton(String title,String eventType) {
        setTitle(title);
        setButtonType(1);
        getTwoButtonLeft().setOnClickListener(view -> {
            RoomSocketEngineHelper.sendEmptyType(eventType);
            dismiss();
        });
        getTwoButtonRight().setOnClickListener(view -> {
            if (selectIslegal()) {
                RoomSocketEngineHelper.sendPositionMessage(eventType, getRealPosition().get(0));
                dismiss();
            }
        });
    }

    /**
     * A null position list, or any count other than one, leaves the dialog open with nothing sent.
     */
    protected boolean selectIslegal() {
        List<Integer> realPosition = getRealPosition();
        return realPosition != null && realPosition.size() == 1;
    }
}
