/*
 * Poison target picker: a single-member selection using event type "poison" and button type 1, so
 * the player can skip or send one position.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;
import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfPoisonDialog extends WereWolfOnePersonSelectDialog
{

    public WereWolfPoisonDialog(Context context,
                                List<WereWolfSelectMember> memberItems)
    {
        super(context, memberItems, MessageUtils.getString(R.string.posion_title), "poison", 1);
    }
}
