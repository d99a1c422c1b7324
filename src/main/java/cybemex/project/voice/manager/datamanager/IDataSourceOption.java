/*
 * Declares the per-room data store: online users split into on-seat and down-seat lists, system
 * messages keyed by a Long time, the room audio config, a like count, pending add-friend requests
 * and locked seat positions. init seeds the store from the EnterRoomResult returned on entering a
 * room. Each group has paired add/remove or clear methods, and the Destroyable parent adds
 * teardown.
 */
package cybemex.project.voice.manager.datamanager;

import com.common.lifecycle.Destroyable;
import com.common.api.Keepable;

import java.util.Collection;
import java.util.List;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.SystemMessageItem;
import cybemex.project.voice.model.VoiceAddFriendBean;
import cybemex.project.voice.model.VoiceRoomAudioConfigBean;

public interface IDataSourceOption extends Destroyable, Keepable {

    void init(EnterRoomResult result);

    void setSync(boolean sync);

    /**
     * 返回所有在线观众
     */
    List<EnterRoomResult.EnterRoomUserItem> getOnLineUsers();

    /**
     * 返回所有的上麦的用户列表
     */
    List<EnterRoomResult.EnterRoomUserItem> getOnSeatUsers();

    /**
     * 返回所有的下麦的人（观众）
     */
    List<EnterRoomResult.EnterRoomUserItem> getDownSeatUsers();

    Collection<SystemMessageItem> getMessageList();

    /**
     * Takes the same Long time key that addMessage uses.
     */
    SystemMessageItem getLatestMessage(Long time);

    void addMessage(Long time, SystemMessageItem item);

    void addOnSeatUser(EnterRoomResult.EnterRoomUserItem user);

    void removeOnSeatUser(EnterRoomResult.EnterRoomUserItem user);

    void addDownSeatUser(EnterRoomResult.EnterRoomUserItem user);

    void removeDownSeatUser(EnterRoomResult.EnterRoomUserItem user);

    void addUser(EnterRoomResult.EnterRoomUserItem user);

    void removeUser(EnterRoomResult.EnterRoomUserItem user);

    EnterRoomResult.EnterRoomUserItem findUserById(String id);

    /**
     * Looks a user up by int position, whereas findUserById takes a String id.
     */
    EnterRoomResult.EnterRoomUserItem findUserByPosition(int position);

    VoiceRoomAudioConfigBean getAudioConfig();

    void clearAudioConfig();

    int getLikeCount();

    void setLikeCount(int count);

    List<VoiceAddFriendBean> getAddFriendIdList();

    void clearAddFriendDialogList();

    void clearOnLineUsers();

    void addFriendDialog(VoiceAddFriendBean bean);

    VoiceAddFriendBean getLatestAddFriendBean();

    /**
     * Add-friend requests are addressed by a String uid or id, and getLatestAddFriendBean returns
     * a single VoiceAddFriendBean.
     */
    void markAddFriendHandled(String uid);

    void removeAddFriend(String id);

    /**
     * Seat positions are Integer values; setLockedSeatList takes a whole list, while addLockedSeat
     * and removeLockedSeat change one position at a time.
     */
    void setLockedSeatList(List<Integer> lockedList);

    void addLockedSeat(Integer position);

    void removeLockedSeat(Integer position);

    List<Integer> getLockedSeatList();

    void clearLockedSeatList();

}
