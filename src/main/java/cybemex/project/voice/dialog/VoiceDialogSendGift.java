/*
 * Shows a picker dialog that lists voice-room members; tapping an accepted member opens
 * ExhibitionsActivity for that member and closes the dialog. The constructor does all the setup.
 * It inflates the dialog frame and then a separate list layout. It shows either the list or an
 * empty-state placeholder depending on the members passed in, wires the adapter and item-click
 * handler, sizes the window, and finally places the list layout into the frame's container. The
 * adapter holds the one selected row index, which both the click handler and row rendering read.
 */
package cybemex.project.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import java.util.List;

import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.UserHeadView;
import cybemex.project.game.component.GameMember;

/**
 * 赠送礼物
 */

public class VoiceDialogSendGift extends Dialog {

    /**
     * Both buttons only dismiss the dialog; choosing a member happens through the list's item
     * click, not through these buttons.
     */
    private View btnSure;
    private View btnCancel;
    private LinearLayout llContentViewContainer;
    private View placeHolderView;
    private TextView placeHolderTextView;
    private TextView placeHolder;
    private ListView listView;

    private Context mContext;

    /**
     * Caches the three child views of a row on the row itself, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public UserHeadView userhead;
        public TextView name;
        public RadioButton radio;
    }

    public VoiceDialogSendGift(final Context context, List<GameMember.MemberRecord> members) {
        super(context, R.style.radius_dialog);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_voice_send_gift, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The root view must be focusable for this listener to receive key events; returning true
        // consumes Back so only this dismiss runs.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(view);
        llContentViewContainer = view.findViewById(R.id.ll_content_view_container);
        btnSure = view.findViewById(R.id.btn_sure);
        btnCancel = view.findViewById(R.id.btn_cancel);
        // The list and placeholder views live in a second layout that is put into the frame's
        // container by changeContentView near the end of the constructor.
        View content = LayoutInflater.from(context).inflate(R.layout.layout_intviufriend, null);
        placeHolder = content.findViewById(R.id.intviufriend_placeholder);
        placeHolder.setVisibility(View.GONE);
        placeHolderView = content.findViewById(R.id.intviufriend_placeholder_iv);
        placeHolderView.setBackgroundResource(R.drawable.voice_friend_empty);
        placeHolderView.setVisibility(View.GONE);
        placeHolderTextView = content.findViewById(R.id.intviufriend_placeholder);
        placeHolderTextView.setText(MessageUtils.getString(R.string.gifts_present_dialog_no_people));
        placeHolderTextView.setTextColor(mContext.getResources().getColor(R.color.color_voice_empty_friend));
        listView = content.findViewById(R.id.sytarex_friend);
        listView.setVisibility(View.VISIBLE);
        listView.setDividerHeight(0);
        // A null or empty member list hides the list and shows the empty image and text. The
        // adapter is still built for null, because getCount reports zero rows then.
        if (members != null && members.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            placeHolderView.setVisibility(View.GONE);
            placeHolderTextView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
            placeHolderTextView.setVisibility(View.VISIBLE);
        }
        GamePresentGiftAdapter adapter = new GamePresentGiftAdapter(context, members);
        listView.setAdapter(adapter);
        ListView.OnItemClickListener listener = (parent, v, position, id) -> {
            GameMember.MemberRecord memberRecord = adapter.getItem(position);
            // A member rejected by the tourist check gets a toast, and the dialog stays open with
            // the selection unchanged.
            if (Utils.checkUserIdIsTourist(memberRecord.avatarUrl)) {
                ToastUtils.showLong(R.string.gifts_preset_to_tourist);
                return;
            }
            // Stores the tapped index and refreshes rows so the radio mark moves; the record is
            // then read back through that stored index.
            adapter.setSelectPosition(position);
            GameMember.MemberRecord selectPosition = adapter.getSelectPosition();
            if (selectPosition != null) {
                ExhibitionsActivity.launch(context, selectPosition.avatarUrl, selectPosition.userName, selectPosition.status, selectPosition.userId, selectPosition.position);
            }
            // The dialog closes after every tap that passes the tourist check, whether or not a
            // screen was launched.
            dismiss();
        };
        listView.setOnItemClickListener(listener);
        initWindow();
        // Needs llContentViewContainer, which is only assigned after setContentView of the frame
        // layout.
        changeContentView(content);
        btnSure.setOnClickListener(v -> dismiss());
        btnCancel.setOnClickListener(v -> dismiss());
    }

    /**
     * Uses 360 dp when that leaves more than a quarter of the screen's short side free, otherwise
     * 95% of the short side. Example: a 1080 px short side at 3x density gives a 1080 px dialog; 0
     * px spare is not above 270, so the width becomes 1026 px.
     */
    private void initWindow() {
        int dialogWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (ScreenUtils.getShortSide() - dialogWidth > (int) (ScreenUtils.getShortSide() * 0.25f)) {
            layoutParams.width = dialogWidth;
        } else {
            layoutParams.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Drops whatever the container holds and shows only the given view.
     */
    public void changeContentView(View view) {
        llContentViewContainer.removeAllViews();
        llContentViewContainer.addView(view);
    }

    private static class GamePresentGiftAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * -1 means no row is selected; getSelectPosition returns null in that case.
         */
        private int selectPosition = -1;
        private List<GameMember.MemberRecord> mGameMemberDatas;


        public GamePresentGiftAdapter(Context context, List<GameMember.MemberRecord> gameMemberDatas) {
            this.mContext = context;
            this.mGameMemberDatas = gameMemberDatas;
        }

        public void setSelectPosition(int position) {
            this.selectPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Returns the record at the stored index, not the index itself; the index must still be
         * inside the current list.
         */
        public GameMember.MemberRecord getSelectPosition() {
            if (selectPosition != -1) {
                return mGameMemberDatas.get(selectPosition);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView draws nothing instead of failing.
            return mGameMemberDatas == null ? 0 : mGameMemberDatas.size();
        }

        @Override
        public GameMember.MemberRecord getItem(int position) {
            return mGameMemberDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a context no row is built and convertView is returned as given, which may be
            // null.
            if (mContext != null) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_presentgift_item, null);
                    holder.userhead = convertView.findViewById(R.id.intviufriend_ic);
                    holder.name = convertView.findViewById(R.id.intviufriend_name);
                    holder.radio = convertView.findViewById(R.id.intviufriend_check);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                GameMember.MemberRecord member = getItem(position);
                // A focusable or clickable child in a list row would take the touch, and the row's
                // item click would not fire; disabling both keeps selection on the list.
                holder.radio.setFocusable(false);
                holder.radio.setClickable(false);
                if (member != null) {
                    holder.userhead.setUserHeadImageUrl(member.userId);
                    holder.userhead.setUserSex(-1);
                    holder.name.setText(member.userName);
                }
                // Each row is set checked or unchecked explicitly, because a recycled row may
                // still carry another row's checked state.
                if (selectPosition == position) {
                    holder.radio.setChecked(true);
                } else {
                    holder.radio.setChecked(false);
                }
            }
            return convertView;
        }
    }
}
