/*
 * List adapter for gift record rows; each row shows a gift icon and a gift name resolved from the
 * record's type through GiftsSupervisor, plus the record's count text. setItems replaces the
 * backing list and refreshes the view. Rows are inflated once and reused through a view holder
 * stored in the row's tag.
 */
package cybemex.project.common.exhibition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.exhibition.gift.GiftRecordItem;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;

/**
 * 用户 赠送礼物的纪录
 */

public class GiftRecordAdapter extends BaseAdapter {

    private Context context;
    private List<GiftRecordItem> items;

    public GiftRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty list, so after setItems getCount can always call size. The list passed
     * in is kept as it is.
     */
    public void setItems(List<GiftRecordItem> items) {
        this.items = items;
        if (items == null) {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }


    public GiftRecordItem getGiftAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids shift when items move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GiftRecordViewHolder holder;
        // A new row is inflated only when there is none to recycle; a reused row gets its holder
        // back from the tag.
        if (view == null) {
            holder = new GiftRecordViewHolder();
            view = View.inflate(context, R.layout.layout_gifts_record_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.gift_record_item_iv);
            holder.nameText = (TextView) view.findViewById(R.id.gift_record_tv);
            holder.countText = (TextView) view.findViewById(R.id.gift_record_item_number);
            view.setTag(holder);
        } else {
            holder = (GiftRecordViewHolder) view.getTag();
        }
        GiftRecordItem item = getGiftAt(i);
        GiftsSupervisor.FillGiftImageView(item.getType(), holder.icon);
        holder.nameText.setText(GiftsSupervisor.GetSupportedTypeName(item.getType()));
        holder.countText.setText(item.getCountText());
        return view;
    }

    @Override
    public Object getItem(int position) {
        return getGiftAt(position);
    }

    /**
     * Caches the three row views found when the row is inflated.
     */
    private static class GiftRecordViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView countText;
    }
}
