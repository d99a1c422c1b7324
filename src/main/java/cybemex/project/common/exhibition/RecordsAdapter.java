/*
 * RecyclerView adapter for the gift history screen. Each row shows the sender's avatar and
 * description, the gift name and icon resolved from the record type by GiftsSupervisor, and a
 * formatted time. Tapping the avatar opens that sender's profile. The adapter keeps the list it is
 * given, so the activity's later changes to that list appear after notifyDataSetChanged.
 */
package cybemex.project.common.exhibition;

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

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.view.UserHeadView;

public class RecordsAdapter extends RecyclerView.Adapter {

    private List<GiftRecordItem> records;
    private Context context;

    /**
     * Declared view types. getItemViewType defers to the base class and createHolder ignores the
     * type, so every row uses the item layout.
     */
    public static final int VIEW_TYPE_ITEM = 0x01;
    public static final int VIEW_TYPE_FOOTER = 0x02;

    public RecordsAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<GiftRecordItem> records) {
        // Null becomes an empty list so getItemCount can call size.
        this.records = records != null ? records : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes RecordViewHolder instances.
        bindHolder((RecordViewHolder) holder, position);
    }

    public RecordViewHolder createHolder(ViewGroup parent, int type) {
        return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_exhibitions_records_item, parent, false));

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void bindHolder(RecordViewHolder holder, int position) {
        GiftRecordItem item = records.get(position);
        holder.userHead.setUserHeadImageUrl(item.getImageUrl());
        holder.fromText.setText(item.getDescription());
        holder.nameText.setText(GiftsSupervisor.GetSupportedTypeName(item.getType()));
        GiftsSupervisor.FillGiftImageView(item.getType(), holder.giftIcon);
        holder.timeText.setText(item.getFormattedTime());
        // The listener is set on every bind, so a recycled row opens the profile of the record
        // bound to it now.
        holder.userHead.setOnClickListener(v -> {
            PersonalInfoActivity.Launch(context, item.getUserId());
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Looks up the row views once, when the holder is created.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        public UserHeadView userHead;
        public TextView fromText;
        public TextView timeText;
        public TextView nameText;
        public ImageView giftIcon;

        public RecordViewHolder(View itemView) {
            super(itemView);
            userHead = (UserHeadView) itemView.findViewById(R.id.records_item_from_iv);
            fromText = (TextView) itemView.findViewById(R.id.records_item_from_tx);
            giftIcon = (ImageView) itemView.findViewById(R.id.records_item_iv);
            timeText = (TextView) itemView.findViewById(R.id.records_item_time);
            nameText = (TextView) itemView.findViewById(R.id.records_item_name);
        }
    }
}
