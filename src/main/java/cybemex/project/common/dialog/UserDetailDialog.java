package cybemex.project.common.dialog;

import android.content.Context;

import cybemex.project.game.dialog.WereWolfUserDetailDialog;

/**
 * A user's card opened outside a game room (e.g. from a game record web page). Outside a room
 * there is no seat (position -1) and no room action, so it is the plain user card.
 */
public class UserDetailDialog extends WereWolfUserDetailDialog {

    public UserDetailDialog(Context context, boolean inRoom, String userId, int position, boolean isMaster) {
        super(context, userId);
    }
}
