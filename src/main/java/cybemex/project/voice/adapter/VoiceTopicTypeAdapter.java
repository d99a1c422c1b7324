/*
 * Lists room topic types for choosing one and keeps the choice as an index into its own copy of
 * the list. The highlighted row and getSelectedTopic both read that index, so replacing the list
 * keeps the index, not the topic.
 */
package cybemex.project.voice.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.voice.manager.VoiceTopicManager;

/**
 * The room topic types to choose from; one is selected (the one given at construction until a
 * tap picks another).
 */
public class VoiceTopicTypeAdapter extends RecyclerView.Adapter<VoiceTopicTypeAdapter.ViewHolder> implements Destroyable {

    private final List<VoiceTopicManager.Params.VoiceTopic> topics = new ArrayList<>();
    /**
     * May be out of range, such as -1 or past the end of a shorter new list; then no row is
     * highlighted and getSelectedTopic returns null.
     */
    private int selectedPosition;

    public VoiceTopicTypeAdapter(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void updateTopicList(List<VoiceTopicManager.Params.VoiceTopic> list) {
        topics.clear();
        if (list != null) {
            topics.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null when nothing valid is selected.
     */
    public VoiceTopicManager.Params.VoiceTopic getSelectedTopic() {
        if (selectedPosition < 0 || selectedPosition >= topics.size()) {
            return null;
        }
        return topics.get(selectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the parent, so the adapter keeps none of its own.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_topic_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VoiceTopicManager.Params.VoiceTopic topic = topics.get(position);
        holder.tvType.setText(topic.getDescription());
        // Example: built with 2 and given five topics, the third row is selected.
        holder.tvType.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Every row is rebound so the old highlight clears; a tap during removal can store
            // NO_POSITION, which getSelectedTopic treats as no selection.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public void destroy() {
        topics.clear();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvType;

        ViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tv_voice_topic_type);
        }
    }
}
