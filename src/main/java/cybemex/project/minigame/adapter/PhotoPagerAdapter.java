/*
 * Pages through a user's photos, creating an ImageView for each photo on demand and removing it
 * when the pager discards the page.
 */
package cybemex.project.minigame.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garteria.ImageLoader;

import java.util.List;

import cybemex.project.common.model.UserInfoResult;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<UserInfoResult.PhotoItem> photos;

    public PhotoPagerAdapter(List<UserInfoResult.PhotoItem> photos) {
        this.photos = photos;

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every existing page as gone after
        // notifyDataSetChanged, so all pages are rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never reached with it.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        UserInfoResult.PhotoItem item = photos.get(position);
        ImageLoader.load(container.getContext(), item.url, imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager pViewPager = ((ViewPager) container);
        pViewPager.removeView((View) object);
    }

}
