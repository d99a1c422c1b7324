/*
 * Shows the game members in a list so the user can pick one to present a gift to. Tapping a
 * tourist only shows a toast and keeps the dialog open. Tapping anyone else marks that row as
 * selected, opens ExhibitionsActivity with the member's id, name, sex, head and position, and
 * closes the dialog. A null or empty member list hides the list and shows a placeholder message.
 * The nested adapter holds the members and the selected index, which the click listener writes and
 * then reads back.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.R;

import java.util.List;

import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.UserHeadView;
import cybemex.project.game.model.WereWolfGameMember;

public class WereWolfGamePresentGiftDialog extends WereWolfBaseDialog {
    private TextView placeHolder;
    private View placeHolderView;
    private TextView placeHolderTextView;
    private ListView listView;

    public WereWolfGamePresentGiftDialog(Context context, List<WereWolfGameMember> members) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_werewolf_sytarex_friend, null);
        setTitle(MessageUtils.getString(R.string.gift_game_room_present_string));
        View mContentView = LayoutInflater.from(context).inflate(R.layout.layout_intviufriend, null);
        placeHolder = mContentView.findViewById(R.id.intviufriend_placeholder);
        placeHolder.setVisibility(View.GONE);
        placeHolderView = mContentView.findViewById(R.id.intviufriend_placeholder_iv);
        placeHolderView.setVisibility(View.GONE);
        placeHolderTextView = mContentView.findViewById(R.id.intviufriend_placeholder);
        placeHolderTextView.setText(MessageUtils.getString(R.string.gifts_present_dialog_no_people));
        listView = mContentView.findViewById(R.id.sytarex_friend);
        listView.setVisibility(View.VISIBLE);
        listView.setDividerHeight(0);
        // Null and empty lists take the same branch. With zero members the ListView is hidden and
        // the image and text placeholders are shown; with one or more members it is the other way
        // round.
        if (members == null || members.size() <= 0) {
            listView.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
            placeHolderTextView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            placeHolderView.setVisibility(View.GONE);
            placeHolderTextView.setVisibility(View.GONE);
        }
        // The adapter is built even for a null list; its getCount returns 0 then, so the ListView
        // simply has no rows.
        GiftMemberAdapter mGiftMemberAdapter = new GiftMemberAdapter(context, members);
        listView.setAdapter(mGiftMemberAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tourist check runs before selection, so a tourist row is never marked selected
            // and the dialog stays open after the toast.
            if (Utils.checkUserIdIsTourist(mGiftMemberAdapter.getMember(position).memberId)) {
                Toast.makeText(context, R.string.gifts_preset_to_tourist, Toast.LENGTH_SHORT).show();
            } else {
                // Storing the position and reading it back through getSelectedMember yields the
                // member just tapped, which is then never null here.
                mGiftMemberAdapter.setSelectedPosition(position);
                WereWolfGameMember selectedMember = mGiftMemberAdapter.getSelectedMember();
                if (selectedMember != null) {
                    ExhibitionsActivity.launch(context, selectedMember.memberId, selectedMember.memberName,
                            selectedMember.memberSex, selectedMember.memberHead,
                            selectedMember.memberPosition);
                }
                // Every non-tourist tap ends by closing the dialog, whatever the launch step did.
                dismiss();
            }
        });
        setDialogContentView(mContentView);
        // Type 0 is the single-button layout reached through getOneButton; its one button only
        // cancels.
        setButtonType(0);
        getOneButton().setText(MessageUtils.getString(R.string.action_cancel));
        getOneButton().setOnClickListener(view -> dismiss());
    }

    private static class GiftMemberAdapter extends BaseAdapter {
        private Context context;
        private List<WereWolfGameMember> members;
        /**
         * -1 means nothing is selected, and getSelectedMember returns null for it; any other value
         * indexes into members.
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        public WereWolfGameMember getSelectedMember() {
            if (selectedPosition == -1) return null;
            // Positions come from item clicks, so they stay within 0 to getCount() - 1.
            return members.get(selectedPosition);
        }

        public WereWolfGameMember getMember(int position) {
            return members.get(position);
        }

        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, so an id matches the same member only while the
            // list is unchanged.
            return position;
        }

        public GiftMemberAdapter(Context context, List<WereWolfGameMember> members) {
            super();
            this.context = context;
            this.members = members;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (context == null) return convertView;
            ViewHolder holder;
            // Rows are recycled. A row is inflated and its child views are cached in a ViewHolder
            // tag only when convertView is null; reused rows read the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_presentgift_item, null);
                holder.headView = (UserHeadView) convertView.findViewById(R.id.intviufriend_ic);
                holder.nameView = (TextView) convertView.findViewById(R.id.intviufriend_name);
                holder.checkView = (RadioButton) convertView.findViewById(R.id.intviufriend_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WereWolfGameMember member = getMember(position);
            // The radio button is made non-focusable and non-clickable so taps reach the
            // ListView's item click listener rather than being consumed by the button.
            holder.checkView.setFocusable(false);
            holder.checkView.setClickable(false);
            if (member != null) {
                holder.headView.setUserHeadImageUrl(member.memberHead);
                holder.headView.setUserSex(-1);
                holder.nameView.setText(member.memberName);
            }
            // Checked state is set on every bind, both ways, because a recycled row may still show
            // the check from the position it held before.
            if (selectedPosition == position) {
                holder.checkView.setChecked(true);
            } else {
                holder.checkView.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not have to look them up again on reused rows.
     */
    private static class ViewHolder {
        public UserHeadView headView;
        public TextView nameView;
        public RadioButton checkView;
    }

}
