/*
 * Shows members in a RecyclerView list with avatar, name, signature and seat, and toggles between
 * two badges by each member's isObserver flag. The RecyclerView overrides delegate to
 * createMemberViewHolder and bindMemberViewHolder. Clicks report the holder's position to an
 * OnMemberClickListener, which must be set before the holders are built.
 */
package cybemex.project.game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.MainApplication;
import cybemex.project.game.model.WereWolfObserverMember;

public class WereWolfObserverAdapter extends RecyclerView.Adapter {

    private List<WereWolfObserverMember> members = new ArrayList<>();
    private Context context;
    private OnMemberClickListener listener;

    /**
     * The list is held by reference, so changes made to it from outside show only after a notify
     * call such as the one in setMembers.
     */
    public WereWolfObserverAdapter(Context context, List<WereWolfObserverMember> members) {
        this.members = members;
        this.context = context;
    }

    /**
     * Only affects holders created afterwards, since each holder reads the listener once in its
     * constructor.
     */
    public void setListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    public void setMembers(List<WereWolfObserverMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(com.R.layout.item_game_online_member, null);
        return new MemberViewHolder(v);
    }

    public void bindMemberViewHolder(MemberViewHolder holder, final int position) {
        WereWolfObserverMember member = members.get(position);
        // A null entry leaves the holder showing its previous binding.
        if (member != null) {
            ImageLoader.loadImage(MainApplication.getInstance().getApplicationContext(), member.memberHead, holder.avatarView, com.R.drawable.default_head);
            holder.nameView.setText(member.memberName);
            holder.mottoView.setText(member.signature);
            // The seat is shown as stored, without the +1 that the vote adapters add.
            holder.positionView.setText(String.valueOf(member.memberPosition));
            // Exactly one of the two badges is visible for each non-null member.
            if (member.isObserver) {
                holder.observeView.setVisibility(View.VISIBLE);
                holder.upseatView.setVisibility(View.GONE);
            } else {
                holder.observeView.setVisibility(View.GONE);
                holder.upseatView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberViewHolder((MemberViewHolder) holder, position);
    }

    /**
     * Non-static so that it can read the adapter's listener field.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView mottoView;
        TextView positionView;
        View observeView;
        View upseatView;

        public MemberViewHolder(View v) {
            super(v);
            nameView = v.findViewById(com.R.id.tv_name);
            avatarView = v.findViewById(com.R.id.iv_head);
            positionView = v.findViewById(com.R.id.tv_position);
            mottoView = v.findViewById(com.R.id.tv_motto);
            upseatView = v.findViewById(com.R.id.tv_upseat);
            observeView = v.findViewById(com.R.id.tv_observe);
            if (listener != null) {
                // The click reports the holder's position at click time, not the position it was
                // first bound to.
                v.setOnClickListener(view -> listener.onMemberClick(getPosition()));
            }
        }

    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public interface OnMemberClickListener {
        void onMemberClick(int position);
    }
}
