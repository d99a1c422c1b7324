package cybemex.project.common.dialog;

import android.content.Context;

import cybemex.project.game.dialog.WereWolfReportDialog;

/**
 * Reporting a user from outside a game (the profile screen): the same form as in a game room.
 */
public class ReportDialog extends WereWolfReportDialog {

    public ReportDialog(Context context, String toUserID, String toUserName) {
        super(context, toUserID, toUserName);
    }
}
