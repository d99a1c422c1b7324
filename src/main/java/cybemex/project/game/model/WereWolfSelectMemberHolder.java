/*
 * Binds one member tile in a member-selection dialog: seat number, avatar, name, a selection
 * state, a marker for the last protected seat, a role label and up to two badges. It keeps three
 * seat numbers (its own, the self seat and the last protected seat), all starting at -1, and
 * compares them to choose styling. Because of this, setPosition should run before
 * setLastProtectPosition and updatePositionView. setSelect and updatePositionView share the seat
 * badge and avatar border. The selected look overrides the self-seat look until the tile is
 * deselected.
 */
package cybemex.project.game.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;
import com.common.api.Keepable;

import de.hdodenhof.circleimageview.CircleImageView;

import cybemex.project.common.utils.MessageUtils;

public class WereWolfSelectMemberHolder implements Keepable {

    private Context mContext;

    private TextView mPosition;

    private CircleImageView mImageView;

    private TextView mName;

    private View mSelectView;

    private View mLastSelectView;

    private TextView mRoleText;

    private ImageView mMidBadge;

    private ImageView mRightBadge;

    /**
     * Seat shown by this tile; -1 until setPosition runs.
     */
    private int position = -1;

    /**
     * Last protected seat; -1 means none, and the marker never shows for it.
     */
    private int lastProtectPosition = -1;

    /**
     * Seat stored by setSelfPosition. updatePositionView compares it with position, and since both
     * start at -1, a tile with neither set gets the self styling.
     */
    private int myselfPosition = -1;

    public WereWolfSelectMemberHolder(View itemView) {
        mContext = itemView.getContext();
        mPosition = (TextView) itemView.findViewById(R.id.id_werewolf_dialog_member_position);
        mImageView = (CircleImageView) itemView.findViewById(R.id.id_werewolf_dialog_member_head);
        mName = (TextView) itemView.findViewById(R.id.id_werewolf_dialog_member_name);
        mSelectView = itemView.findViewById(R.id.id_werewolf_dialog_member_selected);
        mLastSelectView = itemView.findViewById(R.id.id_werewolf_dialog_member_last_select);
        mRoleText = (TextView) itemView.findViewById(R.id.id_werewolf_member_role);
        mMidBadge = (ImageView) itemView.findViewById(R.id.id_werewolf_member_badge_mid);
        mRightBadge = (ImageView) itemView.findViewById(R.id.id_werewolf_member_badge_right);
    }

    /**
     * Stores the seat for later comparisons as well as showing it. It does not re-run
     * updatePositionView or setLastProtectPosition, so call those after it.
     */
    public void setPosition(int position) {
        this.position = position;
        this.mPosition.setText(Integer.toString(position));
    }

    public void setName(String name) {
        this.mName.setText(name);
    }

    public void setHead(String head) {
        ImageLoader.load(mContext, head, mImageView, R.mipmap.default_head);
    }

    /**
     * Only stores the seat; nothing is restyled until updatePositionView or setSelect(false) runs.
     */
    public void setSelfPosition(int position) {
        this.myselfPosition = position;
    }

    /**
     * The marker shows only on the tile whose stored position equals the given seat, e.g. seat 3
     * on tile 3. Passing -1 hides it on every tile.
     */
    public void setLastProtectPosition(int position) {
        this.lastProtectPosition = position;
        if (lastProtectPosition == this.position && lastProtectPosition != -1) {
            mLastSelectView.setVisibility(View.VISIBLE);
        } else {
            mLastSelectView.setVisibility(View.GONE);
        }
    }

    public void updatePositionView() {
        if (myselfPosition == position) {
            mPosition.setBackgroundResource(R.drawable.drawable_werewolf_member_my_position);
            mPosition.setTextColor(mContext.getResources().getColor(R.color.werewolf_dialog_member_myself_text));
            mImageView.setBorderColorResource(R.color.werewolf_dialog_member_myself);
        } else {
            mImageView.setBorderColorResource(R.color.werewolf_dialog_member_none_selected);
            mPosition.setBackgroundResource(R.drawable.drawable_werewolf_member_position);
            mPosition.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }
    }

    /**
     * The selected look is a 4dp border in the selected colour and the plain seat badge, even on
     * the self tile. Deselecting restores the 2dp border and lets updatePositionView choose self
     * or plain styling.
     */
    public void setSelect(boolean isSelect) {
        if (isSelect) {
            mSelectView.setVisibility(View.VISIBLE);
            mImageView.setBorderWidth(ScreenUtils.dpToPx(4.0F));
            mImageView.setBorderColorResource(R.color.werewolf_dialog_member_selected);
            mPosition.setBackgroundResource(R.drawable.drawable_werewolf_member_position);
            mPosition.setTextColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            mSelectView.setVisibility(View.GONE);
            mImageView.setBorderWidth(ScreenUtils.dpToPx(2.0F));
            updatePositionView();
        }
    }

    /**
     * The flags take priority in the order demon, wolf king, werewolf. Only when all three are
     * false is the role string used, and a null or empty string hides the label.
     */
    public void setRole(boolean isWerewolf, boolean isWolfKing, boolean isDemon, String role) {
        if (isDemon) {
            mRoleText.setVisibility(View.VISIBLE);
            mRoleText.setText(MessageUtils.getRealRoleForMember("demon"));
        } else if (isWolfKing) {
            mRoleText.setVisibility(View.VISIBLE);
            mRoleText.setText(MessageUtils.getRealRoleForMember("werewolf_king"));
        } else if (isWerewolf) {
            mRoleText.setVisibility(View.VISIBLE);
            mRoleText.setText(MessageUtils.getRealRoleForMember("werewolf"));
        } else {
            if (!TextUtils.isEmpty(role)) {
                mRoleText.setVisibility(View.VISIBLE);
                mRoleText.setText(MessageUtils.getRealRoleForMember(role));
            } else {
                mRoleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The sheriff icon takes the right slot and moves the lovers icon to the middle slot. Without
     * the sheriff, lovers sits on the right and the middle stays hidden. INVISIBLE keeps both
     * slots' space in the layout.
     */
    public void setBadge(boolean isSheriff, boolean isLovers) {
        if (isSheriff) {
            mRightBadge.setVisibility(View.VISIBLE);
            mRightBadge.setImageResource(R.mipmap.ico_werewolf_game_member_sheriff);
            if (isLovers) {
                mMidBadge.setVisibility(View.VISIBLE);
                mMidBadge.setImageResource(R.mipmap.ico_werewolf_game_member_lovers);
            } else {
                mMidBadge.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isLovers) {
                mRightBadge.setVisibility(View.VISIBLE);
                mRightBadge.setImageResource(R.mipmap.ico_werewolf_game_member_lovers);
            } else {
                mRightBadge.setVisibility(View.INVISIBLE);
            }
            mMidBadge.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Fills only seat, avatar and name; selection, marker, role and badges keep whatever state
     * they had before.
     */
    public void showAsSelectMember(WereWolfSelectMember member) {
        setPosition(member.memberPosition);
        setHead(member.memberImage);
        setName(member.memberName);
    }
}
