/*
 * Shows incoming friend-request events one at a time as views placed in a container, queueing any
 * that arrive while one is visible. Each view gets this manager as its dismiss listener, so run is
 * called when it closes: it drops queued requests from the same user, removes the view and shows
 * the next queued event. Events from users in the ignore set are dropped on arrival, and that same
 * set instance is handed to every request view. release empties the queue, the set and the
 * container.
 */
package cybemex.project.game.social;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garteria.RxHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.view.RequestFriendView;
import cybemex.project.game.view.SeatView;
import cybemex.project.game.view.WereWolfFriendRequestView;
import cybemex.project.voice.privateroom.PrivateRoomTools;
import cybemex.project.voice.privateroom.view.PrivateRoomFriendRequestView;

public class RequestFriendManager implements Runnable {

    private static final String TAG = "RequestFriendManager";
    private Context context;
    private ViewGroup container;
    /**
     * First-in first-out queue of requests waiting for the current view to close.
     */
    private List<ViewEvent.ReceiveAddFriendEvent> cachedEvents;
    private SeatView currentView;  //当前的申请view
    private Set<String> ignoredUserIds = null;   //保存着忽略的玩家id

    public RequestFriendManager(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.cachedEvents = new ArrayList<>(0);
        this.ignoredUserIds = new HashSet<>(0);
        subscribeEvents();
    }

    private void subscribeEvents() {
        RxHelper.create(this, ViewEvent.ReceiveAddFriendEvent.class)
                .setCallback(data -> {
                    try {
                        if (!ignoredUserIds.contains(data.getFromUserID())) {
                            dispatchEvent(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).execute();
    }

    private void cacheEvent(ViewEvent.ReceiveAddFriendEvent event) {
        Log.i(TAG, "addCacheEvent: ");
        cachedEvents.add(event);
    }

    private ViewEvent.ReceiveAddFriendEvent pollCachedEvent() {
        // Takes the oldest waiting event, or null when none is left.
        return cachedEvents.isEmpty() ? null : cachedEvents.remove(0);
    }

    private void dispatchEvent(ViewEvent.ReceiveAddFriendEvent event) {
        // Only one request view is attached at a time; others wait in the queue.
        if (currentView == null) {
            showRequest(event);
        } else {
            cacheEvent(event);
        }
    }

    private void showRequest(ViewEvent.ReceiveAddFriendEvent data) {
        // Picks the view by source type: empty means a plain friend request,
        // "werewolf_friend_request" the game view, and the private-room type its own view.
        if (TextUtils.isEmpty(data.getFromType())) {
            currentView = new RequestFriendView(context,
                    data.getFromUserID(),
                    data.getFromUserName(),
                    data.getFromUserIv(),
                    ignoredUserIds);
        } else if (TextUtils.equals(data.getFromType(), "werewolf_friend_request")) {
            currentView = new WereWolfFriendRequestView(context,
                    data.getFromUserID(),
                    data.getFromUserName(),
                    data.getFromUserIv(),
                    ignoredUserIds);

        } else if (TextUtils.equals(data.getFromType(), PrivateRoomTools.INSTANCE.getREQUEST_FRIEND())) {
            // A private-room request without member data is skipped and no view is shown.
            if (data.getPrivateRoomMemberData() == null) {
                return;
            }
            currentView = new PrivateRoomFriendRequestView(data.getPrivateRoomMemberData(), context, ignoredUserIds);
        }
        // Registering this manager as dismiss listener is what lets run advance the queue when the
        // view closes.
        currentView.setDismissListener(this);
        attachView();
    }


    private void attachView() {
        if (currentView == null || container == null) {
            return;
        }
        // Size and position come from the request view itself; the view is placed absolutely with
        // setX and setY before being added.
        int width = currentView.getWidth();
        int height = currentView.getHeight();
        ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(width, height);
        int x = currentView.getX();
        int y = currentView.getY();
        View v = currentView.getView();
        v.setX(x);
        v.setY(y);
        container.addView(v, lp);
    }

    public void release() {
        RxHelper.register(this);
        // Removes the current view first, while container is still set, then clears state;
        // afterwards attachView returns early because container is null.
        dismissCurrentView();
        if (context != null) {
            context = null;
        }
        cachedEvents.clear();
        ignoredUserIds.clear();
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    private void dismissCurrentView() {
        if (currentView != null) {
            currentView.destroy();
            if (container != null)
                container.removeView(currentView.getView());
            currentView = null;
        }
    }

    private void removeCachedEvents(String pending) {
        if (TextUtils.isEmpty(pending)) {
            return;
        }
        // Iterator removal lets matching events be deleted while walking the list; an exception
        // stops the scan, leaving later events in place.
        Iterator<ViewEvent.ReceiveAddFriendEvent> iterator = cachedEvents.iterator();
        while (iterator.hasNext()) {
            try {
                if (TextUtils.equals(iterator.next().getFromUserID(), pending)) {
                    iterator.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }
    }

    @Override
    public void run() {
        try {
            // Queued duplicates from the user whose request just closed are removed before the
            // next one is shown; for example with A visible and A, B queued, closing A drops the
            // queued A and shows B.
            if (currentView != null) {
                removeCachedEvents(currentView.getUserId());
            }
            dismissCurrentView();
            ViewEvent.ReceiveAddFriendEvent pending = pollCachedEvent();
            if (pending != null) {
                showRequest(pending);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
