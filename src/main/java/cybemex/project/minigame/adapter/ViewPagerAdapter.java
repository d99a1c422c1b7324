/*
 * Shows a fixed list of already-built views as pager pages, adding and removing the same instances
 * rather than creating new ones.
 */
package cybemex.project.minigame.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> views;

    public ViewPagerAdapter(List<T> views) {
        this.views = views;

    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE so every page is rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity decides the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager pViewPager = ((ViewPager) container);
        pViewPager.removeView((View) object);
    }
}
