/*
 * Keeps game messages for a list view in two bounded queues, one for "observer_default" messages
 * and one for every other type, and shows whichever queue isObserver selects through mData.
 * addMessage stamps each message with the current day/night flag and evicts the oldest entry of
 * its queue when that queue is full. It refreshes the list only when the message lands in the
 * queue on screen. The switch methods repoint mData and refresh, and getView picks a row layout on
 * WereWolfMessageHolder from the message type.
 */
package cybemex.project.game.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.lifecycle.Destroyable;

import java.util.LinkedList;
import java.util.List;

import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.model.WereWolfGameMessage;
import cybemex.project.game.model.WereWolfMessageHolder;

public class WereWolfGameMessageAdapter extends BaseAdapter implements Destroyable {

    private static final String TAG = "WereWolfGameMessageAdap";
    /**
     * Points at playerMessages or observerMessages once a message is added or a switch method
     * runs; until then it is its own empty list, so the list shows nothing.
     */
    private List<WereWolfGameMessage> mData;
    private WereWolfGameContext mWolfGameContext;
    /**
     * Queue limits are read once from the game context at construction, so later changes in the
     * context are not seen.
     */
    private final int mAllMessageMaxSize;
    private final int mObserverMessageMaxSize;
    private final int mPlayerMessageMaxSize;
    private List<WereWolfGameMessage> nativeMessages;
    private List<WereWolfGameMessage> playerMessages;
    private List<WereWolfGameMessage> observerMessages;
    /**
     * False by default, so the non-observer queue is the one shown until switchToObserverMessage
     * is called.
     */
    private boolean isObserver = false;

    public WereWolfGameMessageAdapter(WereWolfGameContext context) {
        nativeMessages = new LinkedList<>();
        mData = new LinkedList<>();
        playerMessages = new LinkedList<>();
        observerMessages = new LinkedList<>();
        mWolfGameContext = context;
        mAllMessageMaxSize = mWolfGameContext.getWereWolfMessageMaxCount();
        mPlayerMessageMaxSize = mWolfGameContext.getmWereWolfPlayerMessageMaxCount();
        mObserverMessageMaxSize = mWolfGameContext.getmWereWolfObserverMessageMaxCount();
    }

    /**
     * Only the queue currently in mData is restamped; messages in the hidden queue keep the flag
     * from when they were added or last restamped.
     */
    public void updateDayState() {
        for (WereWolfGameMessage message : mData) {
            message.setSunSet(mWolfGameContext.isSunSet());
        }
        notifyDataSetChanged();
    }

    public void addMessage(WereWolfGameMessage message) {
        if (message != null) {
            message.setSunSet(mWolfGameContext.isSunSet());
            if (TextUtils.equals("observer_default", message.getType())) {
                // The oldest entry is dropped once the list has reached the limit, so with a
                // limit of 50 the list settles at 50 entries.
                if (observerMessages.size() >= mObserverMessageMaxSize) {
                    observerMessages.remove(0);
                }
                observerMessages.add(message);
                if (isObserver) {
                    mData = observerMessages;
                    notifyDataSetChanged();
                }
            } else {
                // Every type other than "observer_default", including a null type, lands here
                // under the player limit.
                if (playerMessages.size() >= mPlayerMessageMaxSize) {
                    playerMessages.remove(0);
                }
                playerMessages.add(message);
                if (!isObserver) {
                    mData = playerMessages;
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void switchToPlayerMessage() {
        isObserver = false;
        mData = playerMessages;
        notifyDataSetChanged();
    }

    public void switchToObserverMessage() {
        isObserver = true;
        mData = observerMessages;
        notifyDataSetChanged();
    }

    /**
     * mData is one of the queues or the initial list, so clearing it empties what is shown before
     * the refresh; the other lists are emptied afterwards.
     */
    public void clearAll() {
        mData.clear();
        notifyDataSetChanged();
        nativeMessages.clear();
        playerMessages.clear();
        observerMessages.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WereWolfGameMessage getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever eviction removes the head of the queue.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row gets its holder stored as the view tag, and a reused row
        // already carries one.
        if (convertView == null) {
            convertView = View.inflate(mWolfGameContext.getAndroidContext(), com.R.layout.layout_werewolf_msg_list_item, null);
            WereWolfMessageHolder holder = new WereWolfMessageHolder(convertView);
            convertView.setTag(holder);
        }
        WereWolfMessageHolder viewHolder = (WereWolfMessageHolder) convertView.getTag();
        WereWolfGameMessage message = getItem(position);

        String type = message.getType();
        if (TextUtils.equals(type, "member")) {
            viewHolder.showMemberMessage();
            viewHolder.setPosition(message.getFromPosition());
            viewHolder.setMemberName(message.getMessage());
        } else if (TextUtils.equals(type, "member_gift")) {
            viewHolder.showMemberGiftMessage();
            viewHolder.setPosition(message.getFromPosition());
            viewHolder.setMemberName(message.getMessage());
            viewHolder.setMemberGift(message.getMessage_gift());
        } else if (TextUtils.equals(type, "judge_red")) {
            viewHolder.showJudgeMessage();
            viewHolder.useJudgeHighlightBackground();
            viewHolder.setJudgeMessage(message.getMessage());
            viewHolder.setJudgeTypeHighlight(mWolfGameContext.isSunSet());
            viewHolder.setJudgeType(message.getMessage_type());
        } else if (TextUtils.equals(type, "judge_blue")) {
            viewHolder.showJudgeMessage();
            viewHolder.useJudgeNormalBackground();
            viewHolder.setJudgeMessage(message.getMessage());
            viewHolder.setJudgeTypeHighlight(mWolfGameContext.isSunSet());
            viewHolder.setJudgeType(message.getMessage_type());
        } else if (TextUtils.equals(type, "judge_vote")) {
            viewHolder.showJudgeVoteMessage();
            viewHolder.useJudgeNormalBackground();
            viewHolder.setJudgeType(message.getMessage_type());
            viewHolder.setJudgeTypeHighlight(mWolfGameContext.isSunSet());
            viewHolder.setJudgeVoteInfo(mWolfGameContext, message.getVote_info());
        } else if (TextUtils.equals(type, "system")) {
            viewHolder.showSystemMessage();
            viewHolder.setSystemMessage(message.getMessage());
        } else if (TextUtils.equals(type, "observer_default")) {
            viewHolder.showMemberMessage();
            viewHolder.setPosition(message.getFromPosition());
            viewHolder.setMemberName(message.getMessage());
        }
        return convertView;
    }

    @Override
    public void destroy() {
        mData.clear();
        mWolfGameContext = null;
    }
}
