/*
 * Shows the small games offered in the room as a grid of icon and name, and a tap passes the
 * chosen SmallGame to a listener. The adapter keeps its own copy of the list, filled by
 * updateGameList. It looks up each game's icon and name by its mark through the SmallGameManager
 * singleton.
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

import java.util.ArrayList;
import java.util.List;

import cybemex.project.voice.manager.SmallGameManager;

/**
 * The small-game window's grid: icon and name of each game; a tap hands the game on.
 */
public class SmallGameAdapter extends RecyclerView.Adapter<SmallGameAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SmallGameManager.SmallGame smallGame);
    }

    private Context mContext;
    /**
     * Owned by the adapter and filled by copying, so later changes to the caller's list do not
     * show until the next update.
     */
    private final List<SmallGameManager.SmallGame> games = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public SmallGameAdapter(Context context) {
        this.mContext = context;
    }

    public void updateGameList(List<SmallGameManager.SmallGame> list) {
        games.clear();
        // A null list leaves the grid empty.
        if (list != null) {
            games.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_voice_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SmallGameManager.SmallGame game = games.get(position);
        // Icon and name come from the manager by mark, not from the game object itself.
        holder.ivIcon.setImageResource(SmallGameManager.getInstance().findIconByMark(game.getMark()));
        holder.tvName.setText(SmallGameManager.getInstance().findNameByMark(game.getMark()));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The game captured at bind time is handed over, not one looked up by position at
                // tap time.
                onItemClickListener.onItemClick(game);
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_voice_grid_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_voice_grid_name);
        }
    }
}
