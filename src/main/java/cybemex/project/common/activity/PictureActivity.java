/*
 * Builds its layout in code: a black FrameLayout with a full-size ImageView loaded from the
 * intent's avatar URL.
 */
package cybemex.project.common.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garteria.ImageLoader;

import cybemex.project.common.utils.IntentDataHelper;

/**
 * A user's avatar (IntentDataHelper.setUserAvater) on a black screen, as large as it fits; a tap
 * closes it.
 */
public class PictureActivity extends SafeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(this);
        // FIT_CENTER keeps the image's aspect ratio, leaving black bars on the shorter side.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        String url = IntentDataHelper.getUserAvater(getIntent());
        // An empty URL leaves a black screen that still closes on tap.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(this, url, imageView);
        }
        root.setOnClickListener(v -> finish());
        // The image view fills the root and, once given a listener, takes the taps over it, so it
        // needs its own close.
        imageView.setOnClickListener(v -> finish());
    }
}
