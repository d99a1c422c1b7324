/*
 * Binds the room's online-user list into RecyclerView rows showing avatar, name and either a seat
 * label or an audience label. Seat versus audience depends on maxChairNumber. The blacklist button
 * depends on needShowBlack together with the current user's role. Row taps and blacklist taps both
 * report the row's current adapter index to separate listeners, leaving the caller to look the
 * user up in the same list.
 */
package cybemex.project.voice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;
import com.garteria.ImageLoader;

import java.util.List;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.utils.PositionHelper;

/**
 * The room's online users: head, name, seat (or "观众") and, when asked for, a button to put the
 * user on the blacklist. Taps report the row's index.
 */
public class OnLineUsersAdapter extends RecyclerView.Adapter<OnLineUsersAdapter.ViewHolder> implements Destroyable {

    public interface OnPositionClickListener {
        void onClick(int position);
    }

    private Context mContext;
    /**
     * Shared by reference with the caller; getItemCount treats null as empty.
     */
    private List<EnterRoomResult.EnterRoomUserItem> gameMembers;
    private boolean needShowBlack = false;
    /**
     * Starts at 0, so until it is set every user with a positive position counts as audience.
     */
    private int maxChairNumber;
    private OnPositionClickListener onItemClickListener;
    private OnPositionClickListener onAddToBlackClickListener;

    public OnLineUsersAdapter(Context context, List<EnterRoomResult.EnterRoomUserItem> gameMembers) {
        this.mContext = context;
        this.gameMembers = gameMembers;
    }

    public void setGameMembers(List<EnterRoomResult.EnterRoomUserItem> gameMembers) {
        // Only replaces the reference; the caller has to notify the adapter for the rows to
        // change.
        this.gameMembers = gameMembers;
    }

    public void setNeedShowBlack(boolean needShowBlack) {
        this.needShowBlack = needShowBlack;
    }

    /** Seats are numbered up to this; a user above it has none. */
    public void setMaxChairNumber(int maxChairNumber) {
        this.maxChairNumber = maxChairNumber;
    }

    public void setOnItemClickListener(OnPositionClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnAddToBlackClickListener(OnPositionClickListener listener) {
        this.onAddToBlackClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_voice_online_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EnterRoomResult.EnterRoomUserItem user = gameMembers.get(position);
        holder.tvName.setText(user.name);
        // Example: with maxChairNumber 8, position 9 gets the audience label and position 8 gets
        // the seat label for 8.
        if (user.position > maxChairNumber) {
            holder.tvPosition.setText(MessageUtils.getString(R.string.str_voice_audience));
        } else {
            holder.tvPosition.setText(MessageUtils.getString(R.string.str_voice_message_position, user.position));
        }
        // default_head is shown as the placeholder for the avatar load.
        ImageLoader.loadImage(mContext, user.avatar, holder.ivHead, R.drawable.default_head);
        // Only the master may blacklist, and never themselves.
        boolean showBlack = needShowBlack && PositionHelper.isMaster() && !PositionHelper.isSelf(user.id);
        holder.btnAddBlack.setVisibility(showBlack ? View.VISIBLE : View.GONE);
        // Listeners are set anew on every bind so a recycled holder never keeps the handler of a
        // previous row.
        holder.btnAddBlack.setOnClickListener(v -> {
            if (onAddToBlackClickListener != null) {
                // The index is read at tap time, so it follows rows that moved since binding; it
                // can be RecyclerView.NO_POSITION if the row is on its way out.
                onAddToBlackClickListener.onClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return gameMembers == null ? 0 : gameMembers.size();
    }

    @Override
    public void destroy() {
        onItemClickListener = null;
        onAddToBlackClickListener = null;
        // The member list is left in place; only the listeners and the context are released.
        mContext = null;
    }

    /**
     * Finds the row's views once per inflation so binding needs no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvPosition;
        View btnAddBlack;

        ViewHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_online_user_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_online_user_name);
            tvPosition = (TextView) itemView.findViewById(R.id.tv_online_user_position);
            btnAddBlack = itemView.findViewById(R.id.btn_online_user_black);
        }
    }
}
