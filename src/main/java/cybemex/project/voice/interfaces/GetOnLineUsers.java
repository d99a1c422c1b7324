/*
 * Declares a single query that returns the current room's online users as EnterRoomUserItem
 * entries.
 */
package cybemex.project.voice.interfaces;

import com.common.api.Keepable;

import java.util.List;

import cybemex.project.common.model.EnterRoomResult;

public interface GetOnLineUsers extends Keepable {

    List<EnterRoomResult.EnterRoomUserItem> getOnLineUsers();
}
