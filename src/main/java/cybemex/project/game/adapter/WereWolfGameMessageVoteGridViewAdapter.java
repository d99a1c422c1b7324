/*
 * Shows one grid cell per voter, turning each zero-based seat index in the list into a one-based
 * label, so [0, 5] gives "1" and "6". The list is held by reference, and cells are recycled
 * through a PositionViewHolder stored in the view tag.
 */
package cybemex.project.game.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.lifecycle.Destroyable;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.game.WereWolfGameContext;

public class WereWolfGameMessageVoteGridViewAdapter extends BaseAdapter implements Destroyable {

    private static final String TAG = "WereWolfGameMessageVote";
    private List<Integer> mIntegers = new ArrayList<>(0);

    private WereWolfGameContext mWolfGameContext;

    public WereWolfGameMessageVoteGridViewAdapter(List<Integer> in, WereWolfGameContext context) {
        mIntegers = in;
        mWolfGameContext = context;
    }

    @Override
    public int getCount() {
        return mIntegers.size();
    }

    @Override
    public Integer getItem(int position) {
        return mIntegers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView: position " + position);
        PositionViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mWolfGameContext.getAndroidContext(), com.R.layout.layout_werewolf_msg_list_item_vote_item_position, null);
            viewHolder = new PositionViewHolder();
            viewHolder.positionText = convertView.findViewById(com.R.id.id_werewolf_msg_position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PositionViewHolder) convertView.getTag();
        }
        // Unboxing a null element here would throw a NullPointerException.
        int temp = getItem(position) + 1;
        viewHolder.positionText.setText(Integer.toString(temp));
        return convertView;
    }

    @Override
    public void destroy() {
        // The voter list is left intact; it is a value inside the map held by
        // WereWolfGameMessageVoteAdapter, which clears that map in its own destroy.
        mWolfGameContext = null;
    }

    public static class PositionViewHolder {
        public TextView positionText;
    }
}
