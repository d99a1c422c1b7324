/*
 * Binds one row of the game's message list, which shows a member message (optionally with a gift
 * image), a system message, a judge text message or a judge vote breakdown. The constructor looks
 * up every child view once. A caller then picks the row kind with one of the show methods and
 * fills it with the matching setters. Each show method sets the visibility of the same group of
 * views, so a reused row does not keep the layout of its previous kind. The vote breakdown builds
 * one child row per map entry and keeps their holders in the vote layout's tag, so the next bind
 * can tear down their grid adapters.
 */
package cybemex.project.game.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.R;
import com.garteria.CodeTimeRecord;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.adapter.WereWolfGameMessageVoteAdapter;
import cybemex.project.game.adapter.WereWolfGameMessageVoteGridViewAdapter;

public class WereWolfMessageHolder {

    private TextView memberName;

    private TextView positionText;

    private TextView systemText;

    private TextView judgeType;

    private TextView judgeMessage;

    private ImageView memberGift;

    private View systemLayout;

    private View judgeLayout;

    private View memberLayout;

    private LinearLayout judgeVoteLayout;

    /**
     * Views are looked up once here and reused on every bind of this row.
     */
    public WereWolfMessageHolder(View itemView) {
        memberLayout = itemView.findViewById(R.id.id_werewolf_msg_type_member);
        memberName = (TextView) itemView.findViewById(R.id.id_werewolf_msg_memebr);
        memberGift = (ImageView) itemView.findViewById(R.id.id_werewolf_msg_member_gift);
        positionText = (TextView) itemView.findViewById(R.id.id_werewolf_msg_position);

        systemLayout = itemView.findViewById(R.id.id_werewolf_msg_type_system);
        systemText = (TextView) itemView.findViewById(R.id.id_werewolf_msg_system);

        judgeLayout = itemView.findViewById(R.id.id_werewolf_msg_type_judge);
        judgeType = (TextView) itemView.findViewById(R.id.id_werewolf_msg_type_judge_type);
        judgeMessage = (TextView) itemView.findViewById(R.id.id_werewolf_msg_type_judge_message);
        judgeVoteLayout = (LinearLayout) itemView.findViewById(R.id.id_werewolf_msg_type_judge_vote);
    }

    /**
     * Only the judge text's background changes. No show method resets it, so a reused row keeps
     * whichever background was set last.
     */
    public void useJudgeHighlightBackground() {
        judgeMessage.setBackgroundResource(R.drawable.drawable_werewolf_msg_judge_text2);
    }

    public void useJudgeNormalBackground() {
        judgeMessage.setBackgroundResource(R.drawable.drawable_werewolf_msg_judge_text);
    }

    public void showSystemMessage() {
        memberLayout.setVisibility(View.GONE);
        memberGift.setVisibility(View.GONE);
        systemLayout.setVisibility(View.VISIBLE);
        judgeLayout.setVisibility(View.GONE);
        judgeVoteLayout.setVisibility(View.GONE);
    }

    /**
     * Also hides the gift image; showMemberGiftMessage differs only by making it visible.
     */
    public void showMemberMessage() {
        memberLayout.setVisibility(View.VISIBLE);
        memberGift.setVisibility(View.GONE);
        systemLayout.setVisibility(View.GONE);
        judgeLayout.setVisibility(View.GONE);
        judgeVoteLayout.setVisibility(View.GONE);
        judgeMessage.setVisibility(View.GONE);
    }

    public void showMemberGiftMessage() {
        memberLayout.setVisibility(View.VISIBLE);
        memberGift.setVisibility(View.VISIBLE);
        systemLayout.setVisibility(View.GONE);
        judgeLayout.setVisibility(View.GONE);
        judgeVoteLayout.setVisibility(View.GONE);
        judgeMessage.setVisibility(View.GONE);
    }

    public void showJudgeMessage() {
        memberLayout.setVisibility(View.GONE);
        memberGift.setVisibility(View.GONE);
        systemLayout.setVisibility(View.GONE);
        judgeLayout.setVisibility(View.VISIBLE);
        judgeVoteLayout.setVisibility(View.GONE);
        judgeMessage.setVisibility(View.VISIBLE);
    }

    public void showJudgeVoteMessage() {
        memberLayout.setVisibility(View.GONE);
        memberGift.setVisibility(View.GONE);
        systemLayout.setVisibility(View.GONE);
        judgeLayout.setVisibility(View.VISIBLE);
        judgeVoteLayout.setVisibility(View.VISIBLE);
        judgeMessage.setVisibility(View.GONE);
    }


    public void setJudgeMessage(String text) {
        judgeMessage.setText(text);
    }

    public void setSystemMessage(String text) {
        systemText.setText(text);
    }

    public void setJudgeType(String type) {
        judgeType.setText(type);
    }

    /**
     * Switches the type label between the sunset highlight colour and white. A reused row keeps
     * the last colour until this is called again.
     */
    public void setJudgeTypeHighlight(boolean isHighlight) {
        if (isHighlight) {
            judgeType.setTextColor(judgeType.getContext().getResources().getColor(R.color.werewolf_message_vote_type_sunset));
        } else {
            judgeType.setTextColor(judgeType.getContext().getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Shows the number exactly as passed, with no offset, unlike the vote rows, which add one to
     * their keys.
     */
    public void setPosition(int position) {
        positionText.setText(Integer.toString(position));
    }

    public void setMemberName(String name) {
        memberName.setText(name);
    }

    public void setMemberGift(String url) {
        GiftsSupervisor.FillGiftImageView(url, memberGift);
    }

    /**
     * Rebuilds the vote breakdown. It inflates one row per map entry, each with a position label
     * and a grid of the voters in that entry's list, in the map's iteration order. Old child views
     * are removed first. The adapters from the previous bind are then destroyed and their list is
     * reused, or a fresh list is made when the tag is null or empty.
     */
    public void setJudgeVoteInfo(WereWolfGameContext context, Map<Integer, List<Integer>> vote) {
        CodeTimeRecord.iRecord.recordCodeStart("setJudgeVoteInfo");
        judgeVoteLayout.removeAllViews();
        // the holders of the previous bind are kept in the tag so their adapters can be destroyed
        List<WereWolfGameMessageVoteAdapter.VoteViewHolder> holders = (List<WereWolfGameMessageVoteAdapter.VoteViewHolder>) judgeVoteLayout.getTag();
        if (holders != null && holders.size() > 0) {
            for (WereWolfGameMessageVoteAdapter.VoteViewHolder holder : holders) {
                WereWolfGameMessageVoteGridViewAdapter adapter = (WereWolfGameMessageVoteGridViewAdapter) holder.gridView.getAdapter();
                if (adapter != null) {
                    adapter.destroy();
                }
            }
            holders.clear();
        } else {
            holders = new ArrayList<>();
        }
        for (Map.Entry<Integer, List<Integer>> entry : vote.entrySet()) {
            WereWolfGameMessageVoteAdapter.VoteViewHolder holder = new WereWolfGameMessageVoteAdapter.VoteViewHolder();
            View itemView = View.inflate(context.getAndroidContext(), R.layout.layout_werewolf_msg_list_item_vote_item, null);
            holder.positionView = (TextView) itemView.findViewById(R.id.id_werewolf_msg_list_item_vote_item_position);
            holder.gridView = (GridView) itemView.findViewById(R.id.id_werewolf_msg_list_item_vote_item_gridview);
            int position = entry.getKey();
            // Key -1 gets the quit icon and an empty label. Any other key is shown one higher, so
            // key 0 reads 1 and key 4 reads 5.
            if (position != -1) {
                position += 1;
                holder.positionView.setText(Integer.toString(position));
            } else {
                holder.positionView.setText("");
                holder.positionView.setBackgroundResource(R.mipmap.ico_werewolf_game_vote_quit);
            }

            int size = entry.getValue().size();

            // Rows needed at six voters per row, rounded up: 7 voters give 1 + 1 = 2 rows, 6 give
            // 1, and an empty list gives 0, which makes the grid zero pixels high.
            int line = (size / 6) + ((size % 6 == 0) ? 0 : 1);

            // The width is always six 20dp cells, whatever the voter count. The height is 18dp per
            // row, so 2 rows give 36dp.
            int width = ScreenUtils.dpToPx(20.0F) * 6;

            int height = ScreenUtils.dpToPx(18.0F) * line;

            ViewGroup.LayoutParams params = holder.gridView.getLayoutParams();
            params.height = height;
            params.width = width;

            holder.gridView.setLayoutParams(params);

            WereWolfGameMessageVoteGridViewAdapter adapter = new WereWolfGameMessageVoteGridViewAdapter(entry.getValue(), context);

            holder.gridView.setAdapter(adapter);

            // Recorded so the next call can destroy this adapter before building new rows.
            holders.add(holder);

            judgeVoteLayout.addView(itemView);
        }
        // Set even when the map is empty, so the tag always holds the list that this call made or
        // reused.
        judgeVoteLayout.setTag(holders);
        CodeTimeRecord.iRecord.recordCodeEnd("setJudgeVoteInfo");
    }
}
