package cybemex.project.common.view;

import android.content.Context;

import java.util.Set;

import cybemex.project.game.view.WereWolfFriendRequestView;

/**
 * Card for a friend request that arrived without a source type (from a voice room or the lobby):
 * the same card as a werewolf seat's request, with the same memo of ignored senders.
 */
public class RequestFriendView extends WereWolfFriendRequestView {

    public RequestFriendView(Context context, String userId, String userName, String userIcon, Set<String> memo) {
        super(context, userId, userName, userIcon, memo);
    }
}
