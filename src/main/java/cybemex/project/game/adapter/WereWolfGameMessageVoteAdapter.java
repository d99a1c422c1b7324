/*
 * Lists vote results with one row per map entry: the key is the seat voted for, or -1 for the
 * abstain row, and the value is the list of voters' seats, shown in a nested GridView through
 * WereWolfGameMessageVoteGridViewAdapter. Rows follow the map's own iteration order. Each bind
 * replaces the grid's adapter with one for that row's voters.
 */
package cybemex.project.game.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.common.lifecycle.Destroyable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cybemex.project.common.utils.Utils;
import cybemex.project.game.WereWolfGameContext;

public class WereWolfGameMessageVoteAdapter extends BaseAdapter implements Destroyable {
    /**
     * The empty map is replaced by the constructor's argument, which is held by reference, so
     * destroy clears the caller's map.
     */
    private Map<Integer, List<Integer>> vote_info = new HashMap<>(0);
    private WereWolfGameContext mWolfGameContext;

    public WereWolfGameMessageVoteAdapter(Map<Integer, List<Integer>> map, WereWolfGameContext context) {
        vote_info = map;
        mWolfGameContext = context;
    }

    @Override
    public int getCount() {
        return vote_info.size();
    }

    @Override
    public Map.Entry<Integer, List<Integer>> getItem(int position) {
        // Walks the entry set from the start on every call, so a lookup takes up to position
        // steps; a position at or past the size returns null.
        Iterator<Map.Entry<Integer, List<Integer>>> iterator = vote_info.entrySet().iterator();
        Map.Entry<Integer, List<Integer>> result = null;
        for (int i = 0; iterator.hasNext(); i++) {
            Map.Entry<Integer, List<Integer>> current = iterator.next();
            if (i == position) {
                result = current;
                break;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoteViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mWolfGameContext.getAndroidContext(), com.R.layout.layout_werewolf_msg_list_item_vote_item, null);
            viewHolder = new VoteViewHolder();
            viewHolder.positionView = convertView.findViewById(com.R.id.id_werewolf_msg_list_item_vote_item_position);
            viewHolder.gridView = convertView.findViewById(com.R.id.id_werewolf_msg_list_item_vote_item_gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VoteViewHolder) convertView.getTag();
        }
        Map.Entry<Integer, List<Integer>> mData = getItem(position);
        // Unboxed into int, so a null key would throw a NullPointerException.
        int key = mData.getKey();
        List<Integer> value = mData.getValue();
        // a key of -1 marks the players who abstained
        if (key != -1) {
            // Clears the abstain icon a recycled row may still carry; seats are shown one-based,
            // so key 3 with voters [0, 5] shows "4" over a grid of "1" and "6".
            viewHolder.positionView.setBackgroundResource(0);
            viewHolder.positionView.setText(Integer.toString(key + 1));
        } else {
            // Text is cleared for the same reason, so a recycled seat number does not sit over the
            // icon.
            viewHolder.positionView.setText("");
            viewHolder.positionView.setBackgroundResource(com.R.drawable.ico_werewolf_game_vote_quit);
        }
        GridView mGridView = viewHolder.gridView;
        // The recycled grid may still hold the previous row's adapter, which is destroyed before
        // the new one is set.
        WereWolfGameMessageVoteGridViewAdapter adapter = (WereWolfGameMessageVoteGridViewAdapter) mGridView.getAdapter();
        if (null != adapter) {
            adapter.destroy();
        }
        mGridView.setAdapter(new WereWolfGameMessageVoteGridViewAdapter(value, mWolfGameContext));
        Utils.customGridViewAndChildHeightAndWidth(mGridView, 5, ScreenUtils.dpToPx(20.0F), ScreenUtils.dpToPx(15.0F));
        return convertView;
    }

    @Override
    public void destroy() {
        vote_info.clear();
        mWolfGameContext = null;
    }

    public static class VoteViewHolder {
        public TextView positionView;
        public GridView gridView;
    }
}
