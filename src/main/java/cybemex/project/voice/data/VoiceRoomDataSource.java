/*
 * Keeps the room's state in memory behind one object lock. A single users list is the source of
 * truth; the seated and unseated lists are rebuilt from it on demand by comparing each position
 * with VoiceRoomConfig.getMaxChairNumber. init resets members and locked seats from an
 * EnterRoomResult and creates the audio config, and the add and remove methods then keep users
 * unique by id. Messages sit in a TreeMap keyed by time, so getMessageList returns them in
 * ascending key order. Most getters return copies; getAddFriendIdList hands out the live list.
 * destroy empties the state.
 */
package cybemex.project.voice.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.SystemMessageItem;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.manager.datamanager.IDataSourceOption;
import cybemex.project.voice.model.VoiceAddFriendBean;
import cybemex.project.voice.model.VoiceRoomAudioConfigBean;

/**
 * The data of the voice room being played: members (all, seated, without a seat), the chat list
 * keyed by msg_id, pending friend requests, locked seats, the like count and the audio settings.
 * Every method holds the object's lock.
 */
public class VoiceRoomDataSource implements IDataSourceOption {

    private final List<EnterRoomResult.EnterRoomUserItem> users = new ArrayList<>();
    /**
     * These two are scratch lists refilled by getOnSeatUsers. Callers only ever receive copies of
     * them.
     */
    private final List<EnterRoomResult.EnterRoomUserItem> onSeatUsers = new ArrayList<>();
    private final List<EnterRoomResult.EnterRoomUserItem> downSeatUsers = new ArrayList<>();
    /**
     * TreeMap keeps keys sorted, so values come out from the smallest key to the largest.
     */
    private final TreeMap<Long, SystemMessageItem> messages = new TreeMap<>();
    private final List<VoiceAddFriendBean> addFriendList = new ArrayList<>();
    private final List<Integer> lockedSeats = new ArrayList<>();
    private VoiceRoomAudioConfigBean audioConfig;
    private int likeCount;
    private boolean sync;

    @Override
    public synchronized void init(EnterRoomResult result) {
        // Members and locked seats are cleared before the null checks, so a null result still
        // empties them. Messages, friend requests and the like count survive init.
        users.clear();
        onSeatUsers.clear();
        downSeatUsers.clear();
        lockedSeats.clear();
        if (result == null || result.room == null) {
            return;
        }
        if (result.room.users != null) {
            // Seated users and observers both go through addUser. An id present in both maps is
            // kept once, and the observer entry wins because it is added last.
            for (EnterRoomResult.EnterRoomUserItem item : result.room.users.values()) {
                addUser(item);
            }
        }
        if (result.room.observers != null) {
            for (EnterRoomResult.EnterRoomUserItem item : result.room.observers.values()) {
                addUser(item);
            }
        }
        if (result.room.locked_positions != null) {
            lockedSeats.addAll(result.room.locked_positions);
        }
        // A new audio config is made only when the room is non-null. With a null result, the early
        // return keeps the previous audioConfig.
        audioConfig = new VoiceRoomAudioConfigBean();
        audioConfig.roomId = result.room.room_id;
        audioConfig.mediaServer = result.media_server;
    }

    @Override
    public synchronized void setSync(boolean sync) {
        this.sync = sync;
    }

    public synchronized boolean isSync() {
        return sync;
    }

    @Override
    public synchronized List<EnterRoomResult.EnterRoomUserItem> getOnLineUsers() {
        return new ArrayList<>(users);
    }

    /** The seated and unseated lists are worked out from the positions each time. */
    @Override
    public synchronized List<EnterRoomResult.EnterRoomUserItem> getOnSeatUsers() {
        onSeatUsers.clear();
        downSeatUsers.clear();
        for (EnterRoomResult.EnterRoomUserItem item : users) {
            // Positions 0 through the max chair number count as seated. For example, with a max of
            // 8, position 8 is seated and position 9 is not.
            if (item.position <= VoiceRoomConfig.getMaxChairNumber()) {
                onSeatUsers.add(item);
            } else {
                downSeatUsers.add(item);
            }
        }
        return new ArrayList<>(onSeatUsers);
    }

    @Override
    public synchronized List<EnterRoomResult.EnterRoomUserItem> getDownSeatUsers() {
        // Called only to refill downSeatUsers from the current users; its return value is
        // discarded.
        getOnSeatUsers();
        return new ArrayList<>(downSeatUsers);
    }

    @Override
    public synchronized Collection<SystemMessageItem> getMessageList() {
        return new ArrayList<>(messages.values());
    }

    @Override
    public synchronized SystemMessageItem getLatestMessage(Long time) {
        // Returns the message stored under exactly this key, or null. It does not search for the
        // largest key.
        return messages.get(time);
    }

    @Override
    public synchronized void addMessage(Long time, SystemMessageItem item) {
        if (time != null && item != null) {
            // A second message with the same key replaces the first.
            messages.put(time, item);
        }
    }

    @Override
    public synchronized void addOnSeatUser(EnterRoomResult.EnterRoomUserItem user) {
        // Seated and unseated users share one list. Which side a user falls on is decided by its
        // position when the lists are read.
        addUser(user);
    }

    @Override
    public synchronized void removeOnSeatUser(EnterRoomResult.EnterRoomUserItem user) {
        removeUser(user);
    }

    @Override
    public synchronized void addDownSeatUser(EnterRoomResult.EnterRoomUserItem user) {
        addUser(user);
    }

    @Override
    public synchronized void removeDownSeatUser(EnterRoomResult.EnterRoomUserItem user) {
        removeUser(user);
    }

    /** A user already held (same id) is replaced. */
    @Override
    public synchronized void addUser(EnterRoomResult.EnterRoomUserItem user) {
        if (user == null) {
            return;
        }
        // Removing the old entry before appending keeps each id at most once. The updated user
        // moves to the end of the list.
        EnterRoomResult.EnterRoomUserItem old = findUserById(user.id);
        if (old != null) {
            users.remove(old);
        }
        users.add(user);
    }

    @Override
    public synchronized void removeUser(EnterRoomResult.EnterRoomUserItem user) {
        if (user == null) {
            return;
        }
        EnterRoomResult.EnterRoomUserItem old = findUserById(user.id);
        if (old != null) {
            users.remove(old);
        }
    }

    @Override
    public synchronized EnterRoomResult.EnterRoomUserItem findUserById(String id) {
        for (EnterRoomResult.EnterRoomUserItem item : users) {
            // TextUtils.equals treats two nulls as equal, so a null id matches a user whose id is
            // null.
            if (TextUtils.equals(item.id, id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public synchronized EnterRoomResult.EnterRoomUserItem findUserByPosition(int position) {
        for (EnterRoomResult.EnterRoomUserItem item : users) {
            // If two users share a position, the first one in list order is returned.
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    @Override
    public synchronized VoiceRoomAudioConfigBean getAudioConfig() {
        return audioConfig;
    }

    @Override
    public synchronized void clearAudioConfig() {
        audioConfig = null;
    }

    @Override
    public synchronized int getLikeCount() {
        return likeCount;
    }

    @Override
    public synchronized void setLikeCount(int count) {
        likeCount = count;
    }

    /** The list itself: callers add to it. */
    @Override
    public synchronized List<VoiceAddFriendBean> getAddFriendIdList() {
        return addFriendList;
    }

    @Override
    public synchronized void clearAddFriendDialogList() {
        addFriendList.clear();
    }

    @Override
    public synchronized void clearOnLineUsers() {
        users.clear();
        onSeatUsers.clear();
        downSeatUsers.clear();
    }

    @Override
    public synchronized void addFriendDialog(VoiceAddFriendBean bean) {
        if (bean != null) {
            addFriendList.add(bean);
        }
    }

    @Override
    public synchronized VoiceAddFriendBean getLatestAddFriendBean() {
        // The newest request is the last one added. The isHandle flag is not checked, so a handled
        // request can still be returned.
        return addFriendList.isEmpty() ? null : addFriendList.get(addFriendList.size() - 1);
    }

    @Override
    public synchronized void markAddFriendHandled(String uid) {
        for (VoiceAddFriendBean bean : addFriendList) {
            // Marks every entry with this id, not just the first.
            if (TextUtils.equals(bean.id, uid)) {
                bean.isHandle = true;
            }
        }
    }

    @Override
    public synchronized void removeAddFriend(String id) {
        // The loop walks backwards so that removing index i does not shift entries that are still
        // to be checked.
        for (int i = addFriendList.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(addFriendList.get(i).id, id)) {
                addFriendList.remove(i);
            }
        }
    }

    @Override
    public synchronized void setLockedSeatList(List<Integer> lockedList) {
        lockedSeats.clear();
        if (lockedList != null) {
            lockedSeats.addAll(lockedList);
        }
    }

    @Override
    public synchronized void addLockedSeat(Integer position) {
        // Keeps each seat number at most once.
        if (!lockedSeats.contains(position)) {
            lockedSeats.add(position);
        }
    }

    @Override
    public synchronized void removeLockedSeat(Integer position) {
        // position is an Integer, so remove(Object) runs and drops the value, not the element at
        // that index. For example, removing 2 from [5, 2] leaves [5].
        lockedSeats.remove(position);
    }

    @Override
    public synchronized List<Integer> getLockedSeatList() {
        return new ArrayList<>(lockedSeats);
    }

    @Override
    public synchronized void clearLockedSeatList() {
        lockedSeats.clear();
    }

    @Override
    public synchronized void destroy() {
        // The sync flag is left as it is.
        clearOnLineUsers();
        messages.clear();
        addFriendList.clear();
        lockedSeats.clear();
        audioConfig = null;
        likeCount = 0;
    }
}
