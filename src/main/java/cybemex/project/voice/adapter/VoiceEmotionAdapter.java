/*
 * Fills the emotion window's grid from its own copy of the emotion list and hands a tapped Emotion
 * to a listener. Each cell uses the shared grid layout with the name hidden. updateEmotionList
 * replaces the whole list and refreshes, while destroy empties it and drops the listener.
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

import java.util.ArrayList;
import java.util.List;

import cybemex.project.voice.manager.VoiceEmotionManager;

/**
 * The emotion window's grid of thumbnails (a bundled drawable when the emotion has one, else its
 * thumbnail URL); a tap hands the emotion on.
 */
public class VoiceEmotionAdapter extends RecyclerView.Adapter<VoiceEmotionAdapter.ViewHolder> implements Destroyable {

    public interface OnItemClickedListener {
        void onItemClicked(VoiceEmotionManager.Emotions.Emotion emotion);
    }

    private Context mContext;
    /**
     * Owned by the adapter and filled by copying, so the caller's list can change freely
     * afterwards.
     */
    private final List<VoiceEmotionManager.Emotions.Emotion> emotions = new ArrayList<>();
    private OnItemClickedListener onItemClickedListener;

    public VoiceEmotionAdapter(Context context) {
        this.mContext = context;
    }

    public void updateEmotionList(List<VoiceEmotionManager.Emotions.Emotion> list) {
        emotions.clear();
        // A null list leaves the grid empty.
        if (list != null) {
            emotions.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.onItemClickedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_voice_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VoiceEmotionManager.Emotions.Emotion emotion = emotions.get(position);
        // A thumbId of 0 means there is no bundled resource, so the thumbnail is loaded from its
        // URL instead.
        if (emotion.getThumbId() != 0) {
            holder.ivIcon.setImageResource(emotion.getThumbId());
        } else {
            ImageLoader.loadImage(mContext, emotion.getThumbnail(), holder.ivIcon);
        }
        // The grid layout shared with the small-game window has a name label; emotions show the
        // image alone.
        holder.tvName.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickedListener != null) {
                // The emotion bound to this cell is passed on, not one looked up at tap time.
                onItemClickedListener.onItemClicked(emotion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return emotions.size();
    }

    @Override
    public void destroy() {
        onItemClickedListener = null;
        // The context is kept; only the list and the listener are released.
        emotions.clear();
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
