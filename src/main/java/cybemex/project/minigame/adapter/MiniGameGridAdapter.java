/*
 * Feeds one page of a shared game list into a GridView. The adapter keeps the full list and shows
 * only the slice that starts at pageIndex times pageSize.
 */
package cybemex.project.minigame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ImageLoader;

import java.util.List;

import cybemex.project.minigame.model.MiniGameItem;

public class MiniGameGridAdapter extends BaseAdapter {

    private int pageIndex = 0;
    private int pageSize;
    private Context context;
    private List<MiniGameItem> games;

    public MiniGameGridAdapter(Context context, List<MiniGameItem> games, int pageIndex, int pageSize) {
        this.games = games;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Full pages return pageSize and the last page returns the remainder. With 17 games and
        // pageSize 8, page 0 has 8, page 1 has 8 because 17 > 16, and page 2 has 17 - 16 = 1. With
        // 16 games, page 1 falls to the else branch and still gets 16 - 8 = 8.
        return games.size() > (pageIndex + 1) * pageSize ? pageSize : games.size() - getPageOffset();
    }

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }

    public MiniGameItem getGame(int position) {
        return games.get(getPageOffset() + position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index into the full list, not the position on the page.
        return getPageOffset() + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are inflated once and reused; the ViewHolder stored in the tag saves repeated
        // findViewById calls on recycled views.
        if (convertView == null) {
            convertView = View.inflate(context, com.R.layout.layout_mini_game_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(com.R.id.id_minigame_iv);
            viewHolder.name = (TextView) convertView.findViewById(com.R.id.id_minigame_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MiniGameItem game = getGame(position);

        ImageLoader.load(context, game.icon, viewHolder.icon);
        viewHolder.name.setText(game.name);

        return convertView;
    }

    private int getPageOffset() {
        return pageIndex * pageSize;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
