/*
 * Reuses the seer's check-result dialog as it is for the demon, forwarding context, title and
 * checked member.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import cybemex.project.game.model.WereWolfSelectMember;

public class WereWolfDemonCheckResultDialog extends WereWolfSeerCheckResultDialog {

    public WereWolfDemonCheckResultDialog(@NonNull Context context, String title, WereWolfSelectMember result) {
        super(context, title, result);
    }

}
