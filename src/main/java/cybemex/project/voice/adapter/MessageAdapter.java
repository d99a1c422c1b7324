/*
 * Shows the voice room's chat feed in a ListView and keeps the list it was given in step with the
 * room's data source. New messages arrive one at a time through refreshMessageList. It fetches the
 * stored item by id, appends it to the shared list, refreshes and scrolls to the end.
 * restoreMessage swaps in a whole batch the same way. getView draws each message according to its
 * type, and member and gift lines get a tappable name that reports the member's id through
 * OnNameClickListener. destroy drops the context, list view and listener, so it belongs at the end
 * of the room's life.
 */
package cybemex.project.voice.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import java.util.Collection;
import java.util.List;

import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.model.SystemMessageItem;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;

/**
 * The room's message list. Messages live in the room's data source keyed by msg_id;
 * refreshMessageList takes the one stored under a key onto the list and scrolls to it. A member's
 * name can be tapped.
 */
public class MessageAdapter extends BaseAdapter implements Destroyable {

    public interface OnNameClickListener {
        void onNameClick(String userId);
    }

    private Context mContext;
    private ListView listView;
    /**
     * Held by reference, not copied, so additions and clears here change the caller's list too; a
     * null list makes both update methods return without doing anything.
     */
    private List<SystemMessageItem> messageList;
    private OnNameClickListener onNameClickListener;
    /**
     * Read from the message view of a freshly inflated row and reused for every row, so that a
     * recycled row can be put back after a spy-game message changed its gravity.
     */
    private int mDefaultMessageGravity;

    public MessageAdapter(Context context, ListView listView, List<SystemMessageItem> messageList) {
        this.mContext = context;
        this.listView = listView;
        this.messageList = messageList;
    }

    public void setOnNameClickListener(OnNameClickListener listener) {
        this.onNameClickListener = listener;
    }

    /**
     * A key with no stored message changes nothing.
     */
    public void refreshMessageList(long msgId) {
        if (messageList == null) {
            return;
        }
        SystemMessageItem item = VoiceRoomDataSourceManager.getInstance().getLatestMessage(msgId);
        if (item == null) {
            return;
        }
        // Appended last, so the scroll that follows lands on the newest line.
        messageList.add(item);
        notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Replaces the list with the stored messages, e.g. after coming back to the room.
     */
    public void restoreMessage(Collection<SystemMessageItem> messages) {
        if (messageList == null) {
            return;
        }
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
        notifyDataSetChanged();
        scrollToBottom();
    }

    private void scrollToBottom() {
        if (listView != null) {
            // Selects the last row; on an empty list this passes -1.
            listView.setSelection(listView.getCount() - 1);
        }
    }

    @Override
    public int getCount() {
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public SystemMessageItem getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever rows move and are not stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_message, parent, false);
            // The gravity is read before any binding touches the view, so it is the layout's own
            // value.
            mDefaultMessageGravity = ((TextView) convertView.findViewById(R.id.tv_voice_message)).getGravity();
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_voice_message_title);
        TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_voice_message);
        SystemMessageItem item = getItem(position);
        // A recycled row may still carry the title, gravity or link handling of a spy-game or
        // member line bound to it earlier, so all three go back to their defaults before the type
        // switch.
        tvTitle.setVisibility(View.GONE);
        tvMessage.setGravity(mDefaultMessageGravity);
        tvMessage.setMovementMethod(null);
        switch (item.type) {
            case SystemMessageItem.TYPE_MEMBER:
            case SystemMessageItem.TYPE_GIFT:
                tvMessage.setText(memberLine(item));
                // Without a link movement method the ClickableSpan on the name would never receive
                // taps.
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case SystemMessageItem.TYPE_SCORE:
                tvMessage.setText(MessageUtils.getString(R.string.str_voice_message_score, item.position, item.name, item.points));
                break;
            case SystemMessageItem.TYPE_SPY_GAME:
                if (!TextUtils.isEmpty(item.title)) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(item.title);
                }
                // Spy-game lines set their own gravity, which the reset above undoes when the row
                // is reused for another type.
                tvMessage.setGravity(item.gravity);
                tvMessage.setText(item.message);
                break;
            default:
                // Any other type is drawn in full in the item's colour; a null message becomes an
                // empty text with a zero-length span.
                SpannableStringBuilder builder = new SpannableStringBuilder(item.message == null ? "" : item.message);
                builder.setSpan(new ForegroundColorSpan(item.color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMessage.setText(builder);
                break;
        }
        return convertView;
    }

    /**
     * "3号 name: message", the name tappable when the line names a member; a gift line ends with
     * the gift's name from the catalogue (or the card's).
     */
    private CharSequence memberLine(SystemMessageItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(MessageUtils.getString(R.string.str_voice_message_position, item.position));
        // Example: if the position text is 2 characters and the name is "Ann", start is 2 and end
        // is 5, so only the name is clickable and coloured.
        int start = builder.length();
        builder.append(item.name == null ? "" : item.name);
        int end = builder.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Listener and user are read at tap time, so a listener set later, or cleared by
                // destroy, takes effect on lines already shown; a line without a user reports
                // nothing.
                if (onNameClickListener != null && item.user != null) {
                    onNameClickListener.onNameClick(item.user.id);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Paints the name in the item's colour without the default link underline.
                ds.setColor(item.color);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(": ");
        builder.append(item.message == null ? "" : item.message);
        if (item.type == SystemMessageItem.TYPE_GIFT) {
            builder.append(MessageUtils.getString(R.string.str_voice_message_gift, GiftsSupervisor.GetSupportedTypeName(item.giftType)));
        }
        return builder;
    }

    @Override
    public void destroy() {
        // After this scrollToBottom does nothing, and a newly inflated row would have no context,
        // so the adapter should not be bound again.
        onNameClickListener = null;
        listView = null;
        mContext = null;
    }
}
