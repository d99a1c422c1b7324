/*
 * Binds one member tile in a werewolf dialog. The tile shows a seat number, avatar, name,
 * selection border, role label, badges and a row of small number chips. Callers push state in
 * through the setters. updateKillPositions reads a map of 0-based positions, keeps the keys whose
 * value points at this tile's seat, and rebuilds the chip row from that list. setPosition should
 * run before updateKillPositions: mPosition starts at -1, and no non-negative value shifted by one
 * can match it.
 */
package cybemex.project.game.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;
import com.common.lifecycle.Destroyable;
import com.common.api.Keepable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cybemex.project.common.utils.MessageUtils;

public class WereWolfKillMemberHolder implements Destroyable, Keepable {
    private Context mContext;
    private TextView mPositionView;
    private CircleImageView mImageView;
    private TextView mName;
    /**
     * Stays -1 until setPosition is called. It then holds the 1-based seat that
     * updateKillPositions compares against.
     */
    private int mPosition = -1;
    private LinearLayout mLinearLayout;
    /**
     * Reused across updates and emptied in destroy. It reflects the last non-null map passed in.
     */
    private List<Integer> mKillPositions;
    private TextView mRoleText;
    private ImageView mMidBadge;
    private ImageView mRightBadge;

    public WereWolfKillMemberHolder(View itemView) {
        mContext = itemView.getContext();
        mPositionView = itemView.findViewById(R.id.id_werewolf_dialog_member_position);
        mImageView = itemView.findViewById(R.id.id_werewolf_dialog_member_head);
        mName = itemView.findViewById(R.id.id_werewolf_dialog_member_name);
        mLinearLayout = itemView.findViewById(R.id.id_werewolf_dialog_wolf_member_container);
        mKillPositions = new ArrayList<>();
        mRoleText = itemView.findViewById(R.id.id_werewolf_member_role);
        mMidBadge = itemView.findViewById(R.id.id_werewolf_member_badge_mid);
        mRightBadge = itemView.findViewById(R.id.id_werewolf_member_badge_right);
    }

    public void setPosition(int position) {
        this.mPosition = position;
        this.mPositionView.setText(Integer.toString(position));
    }

    public int getPosition() {
        return mPosition;
    }

    public void setName(String name) {
        this.mName.setText(name);
    }

    public void setHead(String head) {
        ImageLoader.load(mContext, head, mImageView, R.drawable.default_head);
    }

    /**
     * A selected avatar gets a 4dp border in the selected colour, otherwise a 2dp border in the
     * neutral colour.
     */
    public void setSelect(boolean isSelect) {
        if (isSelect) {
            mImageView.setBorderWidth(ScreenUtils.dpToPx(4.0f));
            mImageView.setBorderColorResource(R.color.werewolf_dialog_member_selected);
        } else {
            mImageView.setBorderWidth(ScreenUtils.dpToPx(2.0f));
            mImageView.setBorderColorResource(R.color.werewolf_dialog_member_none_selected);
        }
    }

    /**
     * Checks the flags in a fixed priority: demon, then wolf king, then wolf, then the free-form
     * role. If no flag is set and the role is null or empty, the label is hidden with GONE, which
     * frees its space.
     */
    public void setRole(boolean isWolf, boolean isWolfKing, boolean isDemon, String role) {
        if (isDemon) {
            mRoleText.setVisibility(View.VISIBLE);
            mRoleText.setText(MessageUtils.getRealRoleForMember("demon"));
        } else if (isWolfKing) {
            mRoleText.setVisibility(View.VISIBLE);
            mRoleText.setText(MessageUtils.getRealRoleForMember("werewolf_king"));
        } else if (isWolf) {
            mRoleText.setVisibility(View.VISIBLE);
            mRoleText.setText(MessageUtils.getRealRoleForMember("werewolf"));
        } else if (!TextUtils.isEmpty(role)) {
            mRoleText.setVisibility(View.VISIBLE);
            mRoleText.setText(MessageUtils.getRealRoleForMember(role));
        } else {
            mRoleText.setVisibility(View.GONE);
        }
    }

    /**
     * The sheriff badge takes the middle slot and pushes the lovers badge to the right. Without
     * the sheriff badge, lovers moves into the middle. Empty slots use INVISIBLE, so the badge row
     * keeps its width.
     */
    public void setBadge(boolean isSheriff, boolean isLovers) {
        if (isSheriff) {
            mMidBadge.setVisibility(View.VISIBLE);
            mMidBadge.setImageResource(R.drawable.ico_werewolf_game_member_sheriff);
            if (isLovers) {
                mRightBadge.setVisibility(View.VISIBLE);
                mRightBadge.setImageResource(R.drawable.ico_werewolf_game_member_lovers);
            } else {
                mRightBadge.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isLovers) {
                mMidBadge.setVisibility(View.VISIBLE);
                mMidBadge.setImageResource(R.drawable.ico_werewolf_game_member_lovers);
            } else {
                mMidBadge.setVisibility(View.INVISIBLE);
            }
            mRightBadge.setVisibility(View.INVISIBLE);
        }
    }

    public void updateKillPositions(Map<Integer, Integer> killPositions) {
        // The list is cleared only after the null check, so a null map leaves the previous chips
        // exactly as they were.
        if (killPositions != null) {
            Iterator iterator = killPositions.entrySet().iterator();
            mKillPositions.clear();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) iterator.next();
                // Both sides are shifted to 1-based to match mPosition. Example: the map {0→4,
                // 2→4, 3→1} with mPosition 5 collects seats 1 and 3. Chip order follows the map's
                // iteration order.
                int key = entry.getKey() + 1;
                int value = entry.getValue() + 1;
                if (value == mPosition) {
                    mKillPositions.add(key);
                }
            }
            updateKillPositionsView(mKillPositions);
        }
    }

    /**
     * Removes all old chips first, then inflates one 15dp by 15dp text view for each seat in the
     * list.
     */
    private void updateKillPositionsView(List<Integer> killPositions) {
        mLinearLayout.removeAllViews();
        for (Integer killPosition : killPositions) {
            TextView textView = (TextView) View.inflate(mContext, R.layout.layout_werewolf_dialog_kill_position, null);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.dpToPx(15.0f), ScreenUtils.dpToPx(15.0f)));
            textView.setText(Integer.toString(killPosition));
            mLinearLayout.addView(textView);
        }
    }


    /**
     * Only clears the list. The inflated chip views stay attached to the layout.
     */
    @Override
    public void destroy() {
        mKillPositions.clear();
    }
}
