/*
 * Protect target picker: a single-member selection using event type "protect" and button type 0,
 * so it offers only a confirm button.
 */
package cybemex.project.game.dialog;

import android.content.Context;

import com.R;
import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfProtectDialog extends WereWolfOnePersonSelectDialog
{
    public WereWolfProtectDialog(Context context,
                                 List<WereWolfSelectMember> memberItems)
    {
        super(context, memberItems, MessageUtils.getString(R.string.werewolf_game_protect_title), "protect", 0);
    }
}
