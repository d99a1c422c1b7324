/*
 * Popup that lists items in a ListView and forwards taps to a click listener supplied by the
 * caller. The constructor inflates the layout, sizes the window to its content, and makes it
 * focusable with a transparent background. It then attaches an inner adapter that reads directly
 * from the popup's items list. Each row's text comes from the optional binder; without one, the
 * item's toString goes through MessageUtils.getLevelLimit. Color, size, centering and padding are
 * applied only when a row view is first inflated.
 */
package cybemex.project.common.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.R;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.utils.MessageUtils;

public class ItemListPopup<T> extends PopupWindow {

    /**
     * When set, called for every row that is displayed, and fully replaces the default text.
     */
    public interface ItemTextBinder<R> {
        void bind(R item, TextView textView);
    }

    private List<T> items;
    private ListView listView;
    private ItemAdapter<T> adapter;
    private LayoutInflater inflater;
    private ItemTextBinder<T> binder;
    /**
     * Parsed with Color.parseColor when each row is first created, so it must use a format
     * parseColor accepts, such as "#RRGGBB". A change affects only rows inflated afterwards.
     */
    private String highlightColor = "#eaae10";

    public ItemListPopup(Context context,
                         List<T> items,
                         AdapterView.OnItemClickListener listener,
                         ItemTextBinder<T> binder) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, giving the adapter a count of 0. A non-null list is
        // used as given rather than copied.
        this.items = items != null ? items : new ArrayList<>();
        this.binder = binder;
        setup(listener);
    }


    public ItemListPopup(Context context,
                         List<T> items,
                         AdapterView.OnItemClickListener listener) {
        this(context, items, listener, null);
    }

    private void setup(AdapterView.OnItemClickListener listener) {
        View v = inflater.inflate(R.layout.dialog_call_list, null);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView = (ListView) v.findViewById(R.id.listview);
        adapter = new ItemAdapter<>();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

    /**
     * colorId is a color resource resolved through the list's resources. The height is set after
     * the divider because ListView resets the divider height whenever a new divider drawable is
     * set.
     */
    public void setDivider(int height, int colorId) {
        listView.setDivider(new ColorDrawable(listView.getContext().getResources().getColor(colorId)));
        listView.setDividerHeight(height);
    }

    public void setListBackground(int id) {
        listView.setBackgroundResource(id);
    }

    public void setHighlightColor(String color) {
        this.highlightColor = color;
    }

    /**
     * Uses the item's position as its id. The default text path calls toString on the item, so
     * items must be non-null when no binder is set.
     */
    private class ItemAdapter<T> extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Styling is applied once, when a row is created: 14dip text, centered, with 5dp
            // padding on every side. Recycled rows reuse their ViewHolder from the tag and keep
            // that styling.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                holder.textView.setTextColor(Color.parseColor(highlightColor));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setPadding(ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (binder != null) {
                binder.bind(items.get(position), holder.textView);
            } else {
                holder.textView.setText(MessageUtils.getLevelLimit(getItem(position).toString()));
            }
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView textView;
    }
}
