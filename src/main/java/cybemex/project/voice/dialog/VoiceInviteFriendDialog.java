/*
 * Shows the user's friends as a checkable list, lets them pick several, and on confirm sends the
 * picked friends to the current room's conversation with the room id and password from
 * GlobalUserState. Building the dialog does the following, in order: it inflates the frame and
 * list, registers a UnifiedBridge handler for "ACTION_REQUEST_FRIENDS_LIST", sends that same
 * action through SendCommendIntoRN, and registers on EventBus. The reply is parsed into a
 * FriendsResult, which either fills the adapter or shows the empty placeholder. Selection is held
 * twice, in each item's hasCheck flag and in the adapter's selected list, and the row click
 * listener keeps the two in step. Confirm, cancel and a FinishConversationEvent all end in
 * dimissAndDestroy, which finishes the host activity, while Back only dismisses and unregisters.
 */
package cybemex.project.voice.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sytarex.support.JsonUtils;

import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.datasource.GlobalUserState;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.dialog.SytarexFriendDialog;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.model.FriendsResult;
import cybemex.project.common.union.UnifiedBridge;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.UserHeadView;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the Activity it was built with, and every close path except Back finishes that activity.
 */
public class VoiceInviteFriendDialog extends SafeDialog {

    private static final String TAG = "VoiceInviteFriendDialog";
    private ListView listView;
    private View btnSure;
    private View btnCancel;
    private LinearLayout llContentViewContainer;
    /**
     * Set to null in destroy right after finish, so a second destroy does not finish the activity
     * again.
     */
    private Activity activity;
    /**
     * Set to null in destroy, which is why the confirm and friends-list handlers check it before
     * use.
     */
    private SytarexFriendAdapter adapter;
    private TextView placeHolder;
    private View placeHolderView;

    /**
     * All setup runs inside the constructor, so the friends request goes out and both listeners
     * are registered as soon as the dialog exists, even before show is called.
     */
    public VoiceInviteFriendDialog(Activity activity) {
        super(activity, R.style.radius_dialog);
        this.activity = activity;
        init();
    }

    private void init() {
        initView();
        initWindow();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_invite_online_friend, null);
        // Making the root focusable lets its OnKeyListener receive the Back key.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Back is handled here because setCancelable(false) below stops the dialog from closing
        // itself. Back dismisses and unregisters both listeners but does not finish the activity.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                UnifiedBridge.UnRegisterHandler(this);
                EventBus.getDefault().unregister(this);
                return true;
            }
            return false;
        });
        setContentView(view);

        llContentViewContainer = (LinearLayout) view.findViewById(R.id.ll_content_view_container);
        btnSure = view.findViewById(R.id.btn_sure);
        btnCancel = view.findViewById(R.id.btn_cancel);

        // The list is inflated as a separate layout and placed into the frame's container through
        // changeContentView.
        View listContent = LayoutInflater.from(activity).inflate(R.layout.layout_intviufriend, null);
        placeHolder = (TextView) listContent.findViewById(R.id.intviufriend_placeholder);
        placeHolderView = listContent.findViewById(R.id.intviufriend_placeholder_iv);
        // The placeholder stays visible from the start until a friends reply arrives and decides
        // between list and placeholder.
        placeHolder.setVisibility(View.VISIBLE);
        listView = (ListView) listContent.findViewById(R.id.sytarex_friend);
        adapter = new SytarexFriendAdapter(activity);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // The tag is the ViewHolder set in getView. It may be null when getView returned a row
            // without inflating one.
            ViewHolder viewHolder = (ViewHolder) view1.getTag();
            SytarexFriendDialog.FriendItem friendItem = adapter.getItem(position);
            if (friendItem == null) {
                return;
            }
            // Toggles the row: it flips hasCheck, sets the radio directly so the row updates
            // without notifyDataSetChanged, and mirrors the change into the selected list. For
            // example, tapping an unchecked item A gives hasCheck true and selected [A], and a
            // second tap gives false and [].
            if (friendItem.hasCheck) {
                friendItem.hasCheck = false;
                if (viewHolder != null) {
                    viewHolder.radio.setChecked(false);
                }
                // Removal goes through List.remove(Object), so it matches by the item type's
                // equals.
                adapter.removeSelected(friendItem);
            } else {
                friendItem.hasCheck = true;
                if (viewHolder != null) {
                    viewHolder.radio.setChecked(true);
                }
                Log.i("Lean", "add item " + friendItem);
                adapter.addSelected(friendItem);
            }
        });

        changeContentView(listContent);

        // With cancelling off, Back and outside taps no longer close the dialog by themselves. The
        // key listener above is the only Back path.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Confirm has three outcomes: an empty friend list shows the select prompt, a non-empty
        // selection sends, shows a toast and closes, and a loaded list with nothing picked shows
        // the same prompt.
        btnSure.setOnClickListener(v -> {
            if (adapter != null) {
                if (adapter.getCount() == 0) {
                    ToastUtils.showLong(R.string.sytarex_friend_select);
                } else if (adapter.getSelected().size() > 0) {
                    Log.i("Lean", TAG + adapter.getSelected());
                    // The adapter's own selected list is passed, not a copy. The destroy that
                    // follows clears datas but leaves selected untouched.
                    LeanCloudChatHelper.sendSytarexToConversation(GlobalUserState.getGlobalState().getCurRoomId(), GlobalUserState.getGlobalState().getPassword(), adapter.getSelected());
                    ToastUtils.showLong(R.string.sytarex_friend_send);
                    dimissAndDestroy();
                } else {
                    ToastUtils.showLong(R.string.sytarex_friend_select);
                }
            }
        });
        btnCancel.setOnClickListener(v -> {
            dimissAndDestroy();
        });
        // The JSON parse and the view update are each wrapped in their own runSafely call.
        UnifiedBridge.RegisterHandler(this, "ACTION_REQUEST_FRIENDS_LIST", event -> Utils.runSafely(() -> {
            FriendsResult result = JsonUtils.getGson().fromJson(event.getModel().params.toString(), FriendsResult.class);
            runSafely(() -> {
                // After destroy has nulled these fields, a late reply only reaches
                // showPlaceHolder, whose own null checks skip the nulled list.
                if (listView == null || adapter == null) {
                    showPlaceHolder();
                    return;
                }
                // A null result, a null list and an empty list all lead to the same empty-state
                // message.
                if (result == null || result.list == null || result.list.size() <= 0) {
                    showPlaceHolder();
                    return;
                }
                goneShowPlaceHolder();
                if (adapter != null) {
                    // The parsed list itself becomes the adapter's backing list, so the items'
                    // hasCheck values come from the parsed data.
                    adapter.updateDatas(result.list);
                }
            });
        }));
        // The handler is registered before this request goes out, so a reply to it finds the
        // handler in place.
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_REQUEST_FRIENDS_LIST", true);
        // Paired with the unregister calls in destroy and in the Back listener.
        EventBus.getDefault().register(this);
    }

    private void initWindow() {
        // The width is capped at 360dp only when the short side exceeds that cap by more than a
        // quarter of itself. Otherwise it is 95% of the short side. For example, with a 1080px
        // short side and 360dp equal to 1080px, the difference is 0, which is not more than 270,
        // so the width is 1026px.
        int maxPx = ScreenUtils.dpToPx(360.0f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int mincha = (int) (ScreenUtils.getShortSide() * 0.25f);
        if (ScreenUtils.getShortSide() - maxPx > mincha) {
            lp.width = maxPx;
        } else {
            lp.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Clears the container first so it holds just one content view.
     */
    public void changeContentView(View view) {
        llContentViewContainer.removeAllViews();
        llContentViewContainer.addView(view);
    }

    /**
     * MAIN thread mode makes the close and activity finish run on the main thread whoever posts
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishConversationEvent event) {
        dimissAndDestroy();
    }

    /**
     * The dialog is dismissed before its references are dropped and the activity is finished.
     */
    private void dimissAndDestroy() {
        onlyDismiss();
        destroy();
    }

    private void onlyDismiss() {
        dismiss();
    }

    /**
     * Drops view and adapter references, finishes the host activity and unregisters from both
     * UnifiedBridge and EventBus. The null checks let it run more than once without repeating any
     * step.
     */
    private void destroy() {
        if (listView != null) {
            listView = null;
        }
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        if (placeHolder != null) {
            placeHolder = null;
        }
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        UnifiedBridge.UnRegisterHandler(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the empty icon and message and hides the list. Each view is null-checked because
     * destroy may already have cleared it.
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
     * Reverses showPlaceHolder: hides the icon and message and shows the list.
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
     * datas is the list shown in the rows and selected is the subset the user has checked. Once
     * destroy has run, context is null and getView stops inflating rows.
     */
    private static class SytarexFriendAdapter extends BaseAdapter {

        private Context context;
        private List<SytarexFriendDialog.FriendItem> datas;
        private List<SytarexFriendDialog.FriendItem> selected;

        public SytarexFriendAdapter(Context ctx) {
            this.context = ctx;
            datas = new ArrayList<>();
            selected = new ArrayList<>();
        }

        /**
         * Clears the backing list in place, which after updateDatas is the parsed result's list.
         * getCount then returns 0. selected is not cleared.
         */
        public void destroy() {
            datas.clear();
            context = null;
        }

        /**
         * Returns the live list, so callers see and share later changes.
         */
        public List<SytarexFriendDialog.FriendItem> getSelected() {
            return selected;
        }

        public void addSelected(SytarexFriendDialog.FriendItem item) {
            // The contains check keeps the same friend from being added twice, using the item
            // type's equals.
            if (!selected.contains(item)) {
                selected.add(item);
            }
        }

        public void removeSelected(SytarexFriendDialog.FriendItem item) {
            selected.remove(item);
        }

        public void updateDatas(List<SytarexFriendDialog.FriendItem> list) {
            // A null list is ignored and the previous data stays on screen.
            if (list != null) {
                this.datas = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public SytarexFriendDialog.FriendItem getItem(int position) {
            // Reads datas directly, so position must be between 0 and getCount() - 1.
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With context gone, no new row can be inflated, so the recycled view is handed back
            // as it is.
            if (context == null) {
                return convertView;
            }
            ViewHolder viewHolder = null;
            // The first use of a row inflates it and caches its child views in a ViewHolder tag.
            // Later uses reuse that tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_intviufriend_item, null);
                viewHolder.userhead = (UserHeadView) convertView.findViewById(R.id.intviufriend_ic);
                viewHolder.level = (TextView) convertView.findViewById(R.id.intviufriend_level);
                viewHolder.name = (TextView) convertView.findViewById(R.id.intviufriend_name);
                viewHolder.radio = (RadioButton) convertView.findViewById(R.id.intviufriend_check);
                viewHolder.littleOnline = (ImageView) convertView.findViewById(R.id.intviufriend_online);
                viewHolder.littleRoom = (ImageView) convertView.findViewById(R.id.intviufriend_littleroom);
                viewHolder.roomId = (TextView) convertView.findViewById(R.id.intviufriend_roomId);
                viewHolder.status = (TextView) convertView.findViewById(R.id.intviufriend_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SytarexFriendDialog.FriendItem item = getItem(position);
            // The radio neither takes focus nor handles clicks, so taps reach the list's item
            // click listener, which does the toggling.
            viewHolder.radio.setFocusable(false);
            viewHolder.radio.setClickable(false);
            if (item != null) {
                viewHolder.userhead.setUserHeadImageUrl(item.image);
                viewHolder.userhead.setUserSex(item.sex);
                viewHolder.name.setText(item.name);
                // Reads item.game without a null check.
                viewHolder.level.setText("Lv." + item.game.level);
                viewHolder.radio.setVisibility(View.VISIBLE);
                // game_status is recomputed from the status string on every bind, replacing any
                // parsed value.
                item.game_status = item.turnToGameStatus();
                // Status 1 shows the online dot and text, with the room id INVISIBLE so its space
                // is kept. Statuses 2 and 3 also show the room icon and id, with different status
                // texts. Any other value hides all four views.
                if (item.game_status == 1) {//在线
                    viewHolder.littleOnline.setVisibility(View.VISIBLE);
                    viewHolder.littleRoom.setVisibility(View.GONE);
                    viewHolder.roomId.setVisibility(View.INVISIBLE);
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(MessageUtils.getString(R.string.friend_item_status_online_txt));
                } else if (item.game_status == 2) {
                    viewHolder.littleOnline.setVisibility(View.VISIBLE);
                    viewHolder.littleRoom.setVisibility(View.VISIBLE);
                    viewHolder.roomId.setVisibility(View.VISIBLE);
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.roomId.setText(item.room_id);
                    viewHolder.status.setText(MessageUtils.getString(R.string.friend_item_status_prepare));
                } else if (item.game_status == 3) {
                    viewHolder.littleOnline.setVisibility(View.VISIBLE);
                    viewHolder.littleRoom.setVisibility(View.VISIBLE);
                    viewHolder.roomId.setVisibility(View.VISIBLE);
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.roomId.setText(item.room_id);
                    viewHolder.status.setText(MessageUtils.getString(R.string.friend_item_status_gaming));
                } else {
                    viewHolder.littleOnline.setVisibility(View.GONE);
                    viewHolder.littleRoom.setVisibility(View.GONE);
                    viewHolder.roomId.setVisibility(View.GONE);
                    viewHolder.status.setVisibility(View.GONE);
                }
                // Set on every bind so a recycled row does not keep a previous friend's check
                // mark.
                viewHolder.radio.setChecked(item.hasCheck);
            }

            return convertView;
        }
    }

    public static class FriendItem {
        public String id;
        public String name;
        public String image;
        public int sex;
        public int game_status;
        public String room_id;
        public SytarexFriendDialog.FriendItemGame game;
        public boolean hasCheck = false;
        public long created_at;

        /**
         * Equality is by id only. Anything that is not a SytarexFriendDialog.FriendItem, including
         * null, throws inside the try and returns false.
         */
        @Override
        public boolean equals(Object o) {
            try {
                SytarexFriendDialog.FriendItem item = (SytarexFriendDialog.FriendItem) o;
                return TextUtils.equals(this.id, item.id);
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Defaults to 1. A non-empty status that splits on ':' into exactly two parts yields its
         * first part as an int. For example, "2:1234" gives 2, while "3", "a:b:c" and "x:y" (the
         * last fails to parse) all give 1.
         */
        public int turnToGameStatus() {
            int result = 1;
            if (!TextUtils.isEmpty(status)) {
                String array[] = status.split(":");
                try {
                    if (array.length == 2) {
                        result = Integer.parseInt(array[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * The raw string parsed by turnToGameStatus.
         */
        public String status;

        @Override
        public String toString() {
            return "FriendItem{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", image='" + image + '\'' +
                    ", sex=" + sex +
                    ", game_status=" + game_status +
                    ", room_id='" + room_id + '\'' +
                    ", game=" + game +
                    ", hasCheck=" + hasCheck +
                    ", created_at=" + created_at +
                    '}';
        }
    }

    public static class FriendItemGame {
        public int win;
        public int lose;
        public int level;
        public int experience;

        @Override
        public String toString() {
            return "FriendItemGame{" +
                    "win=" + win +
                    ", lose=" + lose +
                    ", level=" + level +
                    ", experience=" + experience +
                    '}';
        }
    }

    /**
     * Caches a row's child views. It is stored as the row's tag and read back both in getView and
     * in the item click listener.
     */
    private static class ViewHolder {
        public UserHeadView userhead;
        public TextView level;
        public TextView name;
        public RadioButton radio;
        public ImageView littleOnline;
        public ImageView littleRoom;
        public TextView roomId;
        public TextView status;
    }

    /**
     * Left empty, because this dialog releases its state in destroy.
     */
    @Override
    protected void release() {

    }
}
