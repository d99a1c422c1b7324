/*
 * Builds a black FrameLayout holding a ViewPager and a bottom-centred index label. The pager's
 * adapter creates one ImageView per URL when the pager asks for the page and removes it when the
 * page is destroyed. The URL list is read once in onCreate and shared by the adapter and
 * showIndex; the page-change listener keeps the label in step with the page shown.
 */
package cybemex.project.common.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.utils.IntentDataHelper;

/**
 * Pages through a user's photos (IntentDataHelper.setImageList), starting at the one tapped
 * (setImageCurPosition), with "n/total" at the bottom; a tap on a photo closes it.
 */
public class PictureBrowseActivity extends SafeActivity {

    private List<String> urls;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = IntentDataHelper.getImageList(getIntent());
        // A null list becomes empty, so getCount returns 0 and the label stays blank.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexView = new TextView(this);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indexParams.bottomMargin = ScreenUtils.dpToPx(24);
        root.addView(indexView, indexParams);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so a page matches only
                // its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                // The image is loaded whenever the page is created, so a page the pager has
                // destroyed is loaded again when it comes back.
                ImageLoader.load(container.getContext(), urls.get(position), imageView);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = IntentDataHelper.getImageCurPosition(getIntent());
        // An out-of-range start falls back to the first photo, e.g. position 7 with 5 URLs shows
        // photo 1.
        if (position < 0 || position >= urls.size()) {
            position = 0;
        }
        pager.setCurrentItem(position, false);
        // The label is set directly here rather than left to the page-change listener for the
        // first page.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Example: position 2 of 5 URLs shows "3/5".
        indexView.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }
}
