/*
 * Adapts a list of AVIMMessage to holders chosen by message class and sender: each kind has a left
 * and a right view type, plus temp-text and unknown types. setMessageList, addMessageList and
 * addMessage only change the list and do not notify the adapter. On bind, each LCIMChatItemHolder
 * gets an option built from the name flag, the gap to the previous message and the delivered and
 * read marks. Every created holder is remembered so destroy can tear all of them down.
 */
package cybemex.thirdparty.leancloud.chatkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.List;

import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.LCChatKit;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMMiniGameMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMPrivateRoomMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMTempTextMessage;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatHolderOption;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemAudioHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemImageHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemLocationHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemMiniGameHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemPrivateRoomHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemTextHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatTempTextItemHolder;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

/**
 * The messages of one chat, oldest first. The peer's messages sit on the left and one's own on
 * the right; the time is shown when more than three minutes passed since the message before, and
 * one's own messages show whether they were received or read.
 */
public class LCIMChatAdapter extends RecyclerView.Adapter<LCIMCommonViewHolder> {

    /**
     * Left types are odd and each right partner is the next even number; onCreateViewHolder picks
     * the side from this parity, so new pairs must keep it.
     */
    private static final int ITEM_LEFT_TEXT = 1;
    private static final int ITEM_RIGHT_TEXT = 2;
    private static final int ITEM_LEFT_LOCATION = 3;
    private static final int ITEM_RIGHT_LOCATION = 4;
    private static final int ITEM_LEFT_MINI_GAME = 5;
    private static final int ITEM_RIGHT_MINI_GAME = 6;
    private static final int ITEM_LEFT_PRIVATE_ROOM = 7;
    private static final int ITEM_RIGHT_PRIVATE_ROOM = 8;
    private static final int ITEM_LEFT_IMAGE = 9;
    private static final int ITEM_RIGHT_IMAGE = 10;
    private static final int ITEM_LEFT_AUDIO = 11;
    private static final int ITEM_RIGHT_AUDIO = 12;
    /**
     * ITEM_TEMP_TEXT is odd too, but its holder takes no side; ITEM_UNKNOWN is the highest type
     * and bounds the pool loop.
     */
    private static final int ITEM_TEMP_TEXT = 13;
    private static final int ITEM_UNKNOWN = 14;

    /**
     * Three minutes in milliseconds, 180000.
     */
    private static final long TIME_INTERVAL = 3 * 60 * 1000;

    private final ChatConfig chatConfig;
    private final List<AVIMMessage> messageList = new ArrayList<>();
    /**
     * Every holder ever created, kept so destroy can reach each one.
     */
    private final List<LCIMCommonViewHolder> holders = new ArrayList<>();
    private boolean isShowUserName = false;
    private long lastDeliveredAt = 0;
    private long lastReadAt = 0;

    public LCIMChatAdapter(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    /**
     * Copies the given messages rather than keeping the caller's list; null leaves the chat empty.
     */
    public void setMessageList(List<AVIMMessage> messages) {
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
    }

    /** Older messages, put before the ones shown. */
    public void addMessageList(List<AVIMMessage> messages) {
        // Prepends the batch in its own order, so it must itself be oldest first to keep the whole
        // list ordered.
        messageList.addAll(0, messages);
    }

    public void addMessage(AVIMMessage message) {
        messageList.add(message);
    }

    /**
     * Null on an empty list; otherwise the oldest message shown.
     */
    public AVIMMessage getFirstMessage() {
        return messageList.isEmpty() ? null : messageList.get(0);
    }

    /**
     * Both are timestamps; a message counts as delivered or read when its own timestamp is
     * positive and not later than the mark.
     */
    public void setDeliveredAndReadMark(long deliveredAt, long readAt) {
        lastDeliveredAt = deliveredAt;
        lastReadAt = readAt;
    }

    public void showUserName(boolean isShow) {
        isShowUserName = isShow;
    }

    /** Lets each type keep enough recycled holders for a screen full of messages. */
    public void resetRecycledViewPoolSize(RecyclerView recyclerView) {
        // Covers types 1 to 14, letting each type's recycled pool hold up to 25 holders.
        for (int type = ITEM_LEFT_TEXT; type <= ITEM_UNKNOWN; type++) {
            recyclerView.getRecycledViewPool().setMaxRecycledViews(type, 25);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        AVIMMessage message = messageList.get(position);
        // Temp text is checked before the sender, so it has a single type whichever side it came
        // from.
        if (message instanceof AVIMTempTextMessage) {
            return ITEM_TEMP_TEXT;
        }
        // A message with no sender is treated as one's own and placed on the right.
        boolean isMine = message.getFrom() == null || message.getFrom().equals(LCChatKit.getInstance().getCurrentUserId());
        // Text, Sytarex and gift messages all share the text holders.
        if (message instanceof AVIMTextMessage || message instanceof AVIMSytarexMessage || message instanceof AVIMGiftMessage) {
            return isMine ? ITEM_RIGHT_TEXT : ITEM_LEFT_TEXT;
        }
        if (message instanceof AVIMLocationMessage) {
            return isMine ? ITEM_RIGHT_LOCATION : ITEM_LEFT_LOCATION;
        }
        if (message instanceof AVIMMiniGameMessage) {
            return isMine ? ITEM_RIGHT_MINI_GAME : ITEM_LEFT_MINI_GAME;
        }
        if (message instanceof AVIMPrivateRoomMessage) {
            return isMine ? ITEM_RIGHT_PRIVATE_ROOM : ITEM_LEFT_PRIVATE_ROOM;
        }
        if (message instanceof AVIMImageMessage) {
            return isMine ? ITEM_RIGHT_IMAGE : ITEM_LEFT_IMAGE;
        }
        if (message instanceof AVIMAudioMessage) {
            return isMine ? ITEM_RIGHT_AUDIO : ITEM_LEFT_AUDIO;
        }
        // Any other message class falls to ITEM_UNKNOWN, which onCreateViewHolder handles in its
        // default branch.
        return ITEM_UNKNOWN;
    }

    @Override
    public LCIMCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LCIMCommonViewHolder holder;
        // Odd types are the peer's: ITEM_LEFT_IMAGE 9 gives isLeft true and ITEM_RIGHT_IMAGE 10
        // gives false.
        boolean isLeft = viewType % 2 == 1;
        switch (viewType) {
            case ITEM_LEFT_TEXT:
            case ITEM_RIGHT_TEXT:
                holder = new LCIMChatItemTextHolder(chatConfig, parent.getContext(), parent, isLeft);
                break;
            case ITEM_LEFT_LOCATION:
            case ITEM_RIGHT_LOCATION:
                holder = new LCIMChatItemLocationHolder(chatConfig, parent.getContext(), parent, isLeft);
                break;
            case ITEM_LEFT_MINI_GAME:
            case ITEM_RIGHT_MINI_GAME:
                holder = new LCIMChatItemMiniGameHolder(chatConfig, parent.getContext(), parent, isLeft);
                break;
            case ITEM_LEFT_PRIVATE_ROOM:
            case ITEM_RIGHT_PRIVATE_ROOM:
                holder = new LCIMChatItemPrivateRoomHolder(chatConfig, parent.getContext(), parent, isLeft);
                break;
            case ITEM_LEFT_IMAGE:
            case ITEM_RIGHT_IMAGE:
                holder = new LCIMChatItemImageHolder(chatConfig, parent.getContext(), parent, isLeft);
                break;
            case ITEM_LEFT_AUDIO:
            case ITEM_RIGHT_AUDIO:
                holder = new LCIMChatItemAudioHolder(chatConfig, parent.getContext(), parent, isLeft);
                break;
            case ITEM_TEMP_TEXT:
                holder = new LCIMChatTempTextItemHolder(parent.getContext(), parent);
                break;
            default:
                // Unknown messages get a text holder built without a config or side.
                holder = new LCIMChatItemTextHolder(parent.getContext(), parent);
                break;
        }
        // The list only grows until destroy clears it.
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(LCIMCommonViewHolder holder, int position) {
        AVIMMessage message = messageList.get(position);
        // bindData runs for every holder; the option is set only on LCIMChatItemHolder subclasses.
        holder.bindData(message);
        if (holder instanceof LCIMChatItemHolder) {
            LCIMChatHolderOption option = new LCIMChatHolderOption();
            option.setShowName(isShowUserName);
            // The first message always shows its time; with messages at 0 and 200000 ms the gap
            // exceeds 180000, so the second shows it, while one at 100000 would not.
            option.setShowTime(position == 0
                    || message.getTimestamp() - messageList.get(position - 1).getTimestamp() > TIME_INTERVAL);
            // A timestamp of 0 or less never shows a mark; with lastDeliveredAt 5000, a message at
            // 4000 shows delivered and one at 6000 does not.
            option.setShowDelivered(message.getTimestamp() > 0 && message.getTimestamp() <= lastDeliveredAt);
            option.setShowRead(message.getTimestamp() > 0 && message.getTimestamp() <= lastReadAt);
            ((LCIMChatItemHolder) holder).setHolderOption(option);
        }
    }

    /** Stops the countdowns of the invitation cards. */
    public void destroy() {
        // Holders no longer on screen are destroyed too, because the list keeps every one created.
        for (LCIMCommonViewHolder holder : holders) {
            holder.destroy();
        }
        holders.clear();
    }
}
