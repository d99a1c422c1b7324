/*
 * Feeds a list with ChooseTypeButton.PopItem choices, showing each item's name in a white 14sp,
 * 36dp-high TextView built in code and recycled through convertView.
 */
package cybemex.project.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;

import java.util.List;

import cybemex.project.game.view.ChooseTypeButton;

/**
 * Rows of the room-type popup: one centred label per choice.
 */
public class ChooseTypeAdapter extends BaseAdapter {

    /** Gets the id of the choice the user tapped. */
    public interface ChooseTypeListener {
        void chooseType(int id);
    }

    private final Context mContext;
    private final List<ChooseTypeButton.PopItem> mItems;

    public ChooseTypeAdapter(Context context, List<ChooseTypeButton.PopItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getItem and getView are not reached.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ChooseTypeButton.PopItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the list hands back for reuse only rows this adapter built.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            // AbsListView.LayoutParams are used because the rows sit in an AbsListView-based list.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(36)));
        }
        textView.setText(getItem(position).name);
        return textView;
    }
}
