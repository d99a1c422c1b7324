/*
 * Shows the user's friends in a werewolf dialog, in a mode picked by the action string. In
 * "ACTION_REQUEST_FRIENDS_LIST" mode, rows toggle a selection and the right button sends the
 * chosen friends to the current room's conversation. In "ACTION_REQUEST_FRIENDS_LIST_MINI_GAME"
 * mode, tapping a row opens a chat with that friend. The list arrives through a UnifiedBridge
 * handler registered before the request is sent. Every close path runs dimissAndDestroy, which
 * releases the handler and the EventBus subscription.
 */
package cybemex.project.game.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytarex.support.JsonUtils;

import com.R;
import com.datasource.GlobalUserState;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.dialog.SytarexFriendDialog.FriendItem;
import cybemex.project.common.model.FriendsResult;
import cybemex.project.common.union.UnifiedBridge;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.UserHeadView;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WereWolfSytarexFriendDialog extends WereWolfBaseDialog {

    private TextView placeHolder;
    private View placeHolderView;
    private ListView listView;
    private Activity activity;
    private FriendListAdapter adapter;
    private String mAction;

    /**
     * When true, which is the default, destroy() also finishes the host activity. Set it to false
     * before the dialog closes to keep the activity alive.
     */
    private boolean needBackAndDestroy = true;

    public void setNeedBackAndDestroy(boolean needBack) {
        this.needBackAndDestroy = needBack;
    }

    /**
     * Builds the content view, wires row and button clicks according to the mode, and then
     * registers for the friend list before requesting it.
     */
    public WereWolfSytarexFriendDialog(String action, final Activity activity) {
        super(activity);
        this.mAction = action;
        this.activity = activity;
        setTitle(MessageUtils.getString(R.string.sytarex_friend_title));
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_werewolf_sytarex_friend, null);
        placeHolder = view.findViewById(R.id.intviufriend_placeholder);
        placeHolderView = view.findViewById(R.id.intviufriend_placeholder_iv);
        // The placeholder stays visible until the bridge handler receives a non-empty list and
        // calls goneShowPlaceHolder.
        placeHolder.setVisibility(View.VISIBLE);
        listView = view.findViewById(R.id.sytarex_friend);
        adapter = new FriendListAdapter(mAction, activity);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Selection is held twice: in item.hasCheck, which getView reads back when rows are
            // recycled, and in the adapter's selectedItems, which the send button reads. Both are
            // flipped together here so they stay in step.
            ViewHolder holder = (ViewHolder) view1.getTag();
            FriendItem item = adapter.getFriendItem(position);
            if (item != null) {
                if (TextUtils.equals(mAction, "ACTION_REQUEST_FRIENDS_LIST")) {
                    if (item.hasCheck) {
                        item.hasCheck = false;
                        if (holder != null) {
                            holder.radio.setChecked(false);
                        }
                        adapter.deselect(item);
                    } else {
                        item.hasCheck = true;
                        if (holder != null) {
                            holder.radio.setChecked(true);
                        }
                        adapter.select(item);
                    }
                } else if (TextUtils.equals(mAction, "ACTION_REQUEST_FRIENDS_LIST_MINI_GAME")) {
                    // Mini-game mode builds both chat parties, the tapped friend and the signed-in
                    // user from GlobalUserState. It then opens a conversation with the friend's
                    // user id and closes the dialog.
                    final UserData otherData = UserData.createUserData(item.id, item.name, item.sex, item.image);
                    final UserData mineData = UserData.createUserData(GlobalUserState.getGlobalState().getUserId(),
                            GlobalUserState.getGlobalState().getUserName(),
                            GlobalUserState.getGlobalState().getUserSex(),
                            GlobalUserState.getGlobalState().getUserIcon());
                    LCIMConversationActivity.Launch(getContext(), "", otherData.userId, otherData, mineData, true, true);
                    dimissAndDestroy();
                }
            }
        });
        setDialogContentView(view);
        // Select mode gets a send/cancel button pair; any other action gets a single button styled
        // and labelled as cancel.
        if (TextUtils.equals(mAction, "ACTION_REQUEST_FRIENDS_LIST")) {
            setButtonType(1);
            getTwoButtonRight().setText(MessageUtils.getString(R.string.werewolf_game_sytarex_friend_btn_text));
            getTwoButtonLeft().setText(MessageUtils.getString(R.string.action_cancel));
            getTwoButtonRight().setOnClickListener(v -> {
                try {
                    if (adapter != null) {
                        // An empty list and a list with nothing selected both show the same
                        // "select" toast and keep the dialog open. Only a non-empty selection is
                        // sent, with the current room id and password, and only then does the
                        // dialog close.
                        if (adapter.getCount() == 0) {
                            Toast.makeText(activity, R.string.sytarex_friend_select, Toast.LENGTH_SHORT).show();
                        } else if (adapter.getSelectedItems().size() > 0) {
                            LeanCloudChatHelper.sendSytarexToConversation(GlobalUserState.getGlobalState().getCurRoomId(), GlobalUserState.getGlobalState().getPassword(), adapter.getSelectedItems());
                            Toast.makeText(activity, R.string.sytarex_friend_send, Toast.LENGTH_SHORT).show();
                            dimissAndDestroy();
                        } else {
                            Toast.makeText(activity, R.string.sytarex_friend_select, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            });
            getTwoButtonLeft().setOnClickListener(v -> dimissAndDestroy());
        } else {
            setButtonType(0);
            getOneButton().setBackgroundResource(R.drawable.drawable_werewolf_cancel_button);
            getOneButton().setText(MessageUtils.getString(R.string.action_cancel));
            getOneButton().setTextColor(getContext().getResources().getColor(R.color.color_dialog_cancel_text_color));
            getOneButton().setOnClickListener(v -> dimissAndDestroy());
        }
        // The friend list is delivered back through the bridge after the command below is sent
        UnifiedBridge.RegisterHandler(this, mAction, event -> {
            // Parsing runs under Utils.runSafely, and the view update is then posted through the
            // dialog's own runSafely. A null result, a null or empty list, or a dialog already
            // torn down by destroy (listView or adapter nulled) shows the empty placeholder
            // instead of the list.
            Utils.runSafely(() -> {
                FriendsResult result = JsonUtils.getGson().fromJson(event.getModel().params.toString(), FriendsResult.class);
                runSafely(() -> {
                    if (listView == null || adapter == null) {
                        showPlaceHolder();
                    } else {
                        if (result != null && result.list != null && result.list.size() > 0) {
                            goneShowPlaceHolder();
                            if (adapter != null) {
                                adapter.setItems(result.list);
                            }
                        } else {
                            showPlaceHolder();
                        }
                    }
                });
            });
        });
        // This must stay after RegisterHandler above; otherwise a reply could arrive while no
        // handler is registered for the action.
        UnifiedBridge.Api().SendCommendIntoRN(mAction, true);
        // Paired with EventBus.getDefault().unregister(this) in destroy().
        EventBus.getDefault().register(this);
    }

    /**
     * Any FinishConversationEvent posted while the dialog is registered closes it on the main
     * thread, with the same teardown the buttons use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FinishConversationEvent event) {
        dimissAndDestroy();
    }

    /**
     * The close path used by every button, mini-game row tap and finish event. A bare dismiss
     * would skip destroy, which alone releases the bridge handler and the EventBus registration
     * and may finish the activity.
     */
    private void dimissAndDestroy() {
        onlyDismiss();
        destroy();
    }

    private void onlyDismiss() {
        dismiss();
    }

    /**
     * Drops the list, adapter and placeholder references and empties the adapter's items, so a
     * late bridge reply falls into the placeholder branch. It finishes the host activity only
     * while needBackAndDestroy is true.
     */
    private void destroy() {
        if (listView != null) {
            listView = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (placeHolder != null) {
            placeHolder = null;
        }
        if (activity != null) {
            if (needBackAndDestroy) {
                activity.finish();
            }
            activity = null;
        }
        UnifiedBridge.UnRegisterHandler(this);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Shows the empty-list text and icon and hides the list. Each view is null-checked because
     * destroy may already have cleared the references.
     */
    private void showPlaceHolder() {
        if (placeHolder != null && placeHolderView != null) {
            placeHolderView.setVisibility(View.VISIBLE);
            placeHolder.setText(MessageUtils.getString(R.string.sytarex_friend_empty));
            placeHolder.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * The inverse of showPlaceHolder; it is called only after a non-empty list has arrived.
     */
    private void goneShowPlaceHolder() {
        if (placeHolder != null && placeHolderView != null) {
            placeHolderView.setVisibility(View.GONE);
            placeHolder.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the shown friends and, separately, the friends the user has selected. Membership in
     * the selection is tested with FriendItem's equals, through contains and remove.
     */
    private static class FriendListAdapter extends BaseAdapter {

        private Context context;
        private List<FriendItem> items;
        private List<FriendItem> selectedItems;
        private String action;

        public FriendListAdapter(String action, Context context) {
            this.context = context;
            this.action = action;
            this.items = new ArrayList<>();
            this.selectedItems = new ArrayList<>();
        }

        /**
         * Empties the shown items and drops the context, after which getView returns the recycled
         * view without binding it. The selected items are kept.
         */
        public void clear() {
            items.clear();
            this.context = null;
        }

        public List<FriendItem> getSelectedItems() {
            return selectedItems;
        }

        /**
         * An item already in the selection, by equals, is not added again, so each friend appears
         * at most once in what gets sent.
         */
        public void select(FriendItem item) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }

        public void deselect(FriendItem item) {
            selectedItems.remove(item);
        }

        /**
         * A null list is ignored and keeps the previous items. A non-null list is stored by
         * reference, not copied, and the rows are redrawn. The selection is not reset here.
         */
        public void setItems(List<FriendItem> items) {
            if (items != null) {
                this.items = items;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Uses List.get, so a position outside the current items throws IndexOutOfBoundsException.
         */
        public FriendItem getFriendItem(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getFriendItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (context != null) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_werewolf_sytarex_friend_item, null);
                    holder.userhead = convertView.findViewById(R.id.intviufriend_ic);
                    holder.userhead.getRealHeadImage().setBorderWidth(2);
                    holder.userhead.getRealHeadImage().setBorderColor(context.getResources().getColor(R.color.werewolf_dialog_member_none_selected));
                    holder.level = convertView.findViewById(R.id.intviufriend_level);
                    holder.name = convertView.findViewById(R.id.intviufriend_name);
                    holder.radio = convertView.findViewById(R.id.intviufriend_check);
                    holder.littleOnline = convertView.findViewById(R.id.intviufriend_online);
                    holder.littleRoom = convertView.findViewById(R.id.intviufriend_littleroom);
                    holder.roomId = convertView.findViewById(R.id.intviufriend_roomId);
                    holder.status = convertView.findViewById(R.id.intviufriend_status);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                FriendItem item = getFriendItem(position);
                if (TextUtils.equals(action, "ACTION_REQUEST_FRIENDS_LIST_MINI_GAME")) {
                    holder.radio.setVisibility(View.GONE);
                }
                // The checkbox is neither focusable nor clickable, so taps reach the list's item
                // click listener, which owns the toggle.
                holder.radio.setFocusable(false);
                holder.radio.setClickable(false);
                if (item != null) {
                    holder.userhead.setUserHeadImageUrl(item.image);
                    holder.userhead.setUserSex(item.sex);
                    holder.name.setText(item.name);
                    // A friend at level 5, for example, renders as "Lv.5".
                    holder.level.setText("Lv." + item.game.level);
                    holder.radio.setVisibility(TextUtils.equals(action, "ACTION_REQUEST_FRIENDS_LIST_MINI_GAME") ? View.GONE : View.VISIBLE);
                    // game_status is recomputed on every bind. A value of 1 shows online with no
                    // room, 2 and 3 show the room id with the prepare or gaming text, and any
                    // other value hides all four status views.
                    item.game_status = item.turnToGameStatus();
                    if (item.game_status == 1) {
                        holder.littleOnline.setVisibility(View.VISIBLE);
                        holder.littleRoom.setVisibility(View.GONE);
                        // INVISIBLE keeps the room id's space in the row while online, unlike the
                        // GONE used for an unknown status.
                        holder.roomId.setVisibility(View.INVISIBLE);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(MessageUtils.getString(R.string.friend_item_status_online_txt));
                    } else if (item.game_status == 2) {
                        holder.littleOnline.setVisibility(View.VISIBLE);
                        holder.littleRoom.setVisibility(View.VISIBLE);
                        holder.roomId.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.roomId.setText(item.room_id);
                        holder.status.setText(MessageUtils.getString(R.string.friend_item_status_prepare));
                    } else if (item.game_status == 3) {
                        holder.littleOnline.setVisibility(View.VISIBLE);
                        holder.littleRoom.setVisibility(View.VISIBLE);
                        holder.roomId.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.roomId.setText(item.room_id);
                        holder.status.setText(MessageUtils.getString(R.string.friend_item_status_gaming));
                    } else {
                        holder.littleOnline.setVisibility(View.GONE);
                        holder.littleRoom.setVisibility(View.GONE);
                        holder.roomId.setVisibility(View.GONE);
                        holder.status.setVisibility(View.GONE);
                    }
                    // Restores the check from hasCheck so a recycled row does not show another
                    // friend's selection.
                    holder.radio.setChecked(item.hasCheck);
                }
            }
            return convertView;
        }
    }


    /**
     * Views of one friend row, kept in the row's tag.
     */
    static class ViewHolder {
        UserHeadView userhead;
        TextView level;
        TextView name;
        /**
         * The selection checkbox, hidden in mini-game mode and set only from code, never by direct
         * taps.
         */
        CompoundButton radio;
        View littleOnline;
        View littleRoom;
        TextView roomId;
        TextView status;
    }
}
