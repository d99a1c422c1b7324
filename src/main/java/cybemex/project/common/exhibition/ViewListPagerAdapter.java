/*
 * ViewPager adapter over a list of ready-made views supplied by the caller. instantiateItem adds
 * the view at a position to the pager and returns that view as the page key, and destroyItem
 * removes it. Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
 * which removeLastView relies on after shrinking the list.
 */
package cybemex.project.common.exhibition;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> views;

    public ViewListPagerAdapter(List<T> views) {
        this.views = views;
    }

    /**
     * Keeps at least one page: with one view or fewer, nothing is removed.
     */
    public void removeLastView() {
        if (views.size() > 1) {
            views.remove(views.size() - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
