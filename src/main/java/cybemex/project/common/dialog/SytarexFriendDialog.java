/*
 * On construction the dialog registers a bridge handler for ACTION and asks the React Native side
 * for the list. When the answer comes, its JSON params are parsed into a FriendsResult, and the
 * list is applied on the main thread through runSafely. mFriends and the adapter are kept in step
 * position by position, so the ListView's checked positions index mFriends when the send button
 * collects the chosen friends. The handler is unregistered when the dialog is dismissed.
 */
package cybemex.project.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.R;
import com.datasource.GlobalUserState;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import cn.sytarex.support.JsonUtils;
import cybemex.project.common.model.FriendsResult;
import cybemex.project.common.union.UnifiedBridge;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;

/**
 * The friend list the user picks friends from to invite them into the current room. The list
 * comes from the lobby page (ACTION_REQUEST_FRIENDS_LIST); the send button sends each ticked
 * friend an invite with the room id and password through LeanCloud. Also holds the friend
 * entries as the backend sends them (/friend/list, /block/list/all).
 */
public class SytarexFriendDialog extends SafeDialog {

    /**
     * The same name is both the command sent to React Native and the event the reply comes back
     * under.
     */
    private static final String ACTION = "ACTION_REQUEST_FRIENDS_LIST";

    /**
     * Runs parallel to mAdapter: index i in both is the same friend. Only setFriends changes
     * either one.
     */
    private final List<FriendItem> mFriends = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;
    private final ListView mListView;
    /**
     * Visible while the list is empty, which includes the time before the reply arrives.
     */
    private final TextView mPlaceHolder;

    public SytarexFriendDialog(Context context) {
        super(context);
        setTitle(R.string.sytarex_friend_title);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mPlaceHolder = new TextView(context);
        mPlaceHolder.setText(R.string.sytarex_friend_empty);
        int padding = ScreenUtils.dpToPx(16);
        mPlaceHolder.setPadding(padding, padding, padding, padding);
        root.addView(mPlaceHolder);
        mListView = new ListView(context);
        // Checked state is kept by the ListView by position; FriendItem.hasCheck plays no part in
        // the selection.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        // The list has a fixed height of 320dp, so a long list scrolls inside it.
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(320)));
        Button send = new Button(context);
        send.setText(R.string.werewolf_game_sytarex_friend_btn_text);
        send.setOnClickListener(v -> sendInvites());
        root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Pairs with the RegisterHandler call below, so the handler lives only as long as the
        // dialog is open.
        setOnDismissListener(dialog -> UnifiedBridge.UnRegisterHandler(this));
        UnifiedBridge.RegisterHandler(this, ACTION, event -> {
            // Parsing runs on whatever thread the bridge calls back on. Only the view update is
            // moved to the main thread, and runSafely drops it if the screen is finishing.
            FriendsResult result = JsonUtils.getGson().fromJson(event.getModel().params.toString(), FriendsResult.class);
            runSafely(() -> setFriends(result == null ? null : result.list));
        });
        // The request is sent only after the handler is in place, so a prompt reply finds it
        // registered.
        UnifiedBridge.Api().SendCommendIntoRN(ACTION, true);
    }

    private void setFriends(List<FriendItem> friends) {
        // Both lists are cleared before refilling so their positions stay aligned. A null list
        // leaves the dialog empty, with the placeholder shown.
        mFriends.clear();
        mAdapter.clear();
        if (friends != null) {
            for (FriendItem item : friends) {
                mFriends.add(item);
                mAdapter.add(item.name);
            }
        }
        mPlaceHolder.setVisibility(mFriends.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void sendInvites() {
        List<FriendItem> selected = new ArrayList<>();
        // Walks every position of mFriends. For example, with three friends and ticks at 0 and 2,
        // selected holds the first and the third.
        for (int i = 0; i < mFriends.size(); i++) {
            if (mListView.isItemChecked(i)) {
                selected.add(mFriends.get(i));
            }
        }
        // With nothing ticked, a toast is shown and the dialog stays open.
        if (selected.isEmpty()) {
            Toast.makeText(getContext(), MessageUtils.getString(R.string.sytarex_friend_select), Toast.LENGTH_SHORT).show();
            return;
        }
        // The room id and password are read from the global user state at the moment of sending,
        // not when the dialog was opened.
        LeanCloudChatHelper.sendSytarexToConversation(GlobalUserState.getGlobalState().getCurRoomId(),
                GlobalUserState.getGlobalState().getPassword(), selected);
        Toast.makeText(getContext(), MessageUtils.getString(R.string.sytarex_friend_send), Toast.LENGTH_SHORT).show();
        // Closes only after sending; the dismiss also unregisters the bridge handler.
        dismiss();
    }

    /** A friend entry; two entries are equal when their ids are. */
    public static class FriendItem {
        /**
         * id alone decides equality and hash, and two entries with a null id are equal to each
         * other.
         */
        public String id;
        public String name;
        public String image;
        public int sex;
        public int game_status;
        public String room_id;
        public FriendItemGame game;
        public boolean hasCheck = false;
        public long created_at;
        /** "state:detail", e.g. "2:abc"; see turnToGameStatus. */
        public String status;

        @Override
        public boolean equals(Object o) {
            return o instanceof FriendItem && TextUtils.equals(id, ((FriendItem) o).id);
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }

        /**
         * The number before ':' in a status of exactly two parts; 1 otherwise (empty, one part,
         * or not a number).
         */
        public int turnToGameStatus() {
            // Starts at 1, which is kept for a null or empty status, a split that is not exactly
            // two parts, or a first part that is not a number. "2:abc" gives 2, "x:abc" gives 1
            // and "2:a:b" gives 1. Because split drops trailing empty parts, "3:" has one part and
            // also gives 1.
            int result = 1;
            if (!TextUtils.isEmpty(status)) {
                String[] array = status.split(":");
                try {
                    if (array.length == 2) {
                        result = Integer.parseInt(array[0]);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Filled by JSON parsing like FriendItem; with Gson, an int field the backend leaves out stays
     * 0.
     */
    public static class FriendItemGame {
        public int win;
        public int lose;
        public int level;
        public int experience;
    }
}
