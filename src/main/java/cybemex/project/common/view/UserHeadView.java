package cybemex.project.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A user's round head picture with a small sex badge at its bottom right corner. The views are
 * built here, so the view can stand in any layout.
 */
public class UserHeadView extends FrameLayout {

    protected String mHeadUrl;
    protected CircleImageView mHeadImage;
    protected ImageView mSexImage;

    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeadImage = new CircleImageView(context);
        mHeadImage.setImageResource(R.drawable.default_head);
        addView(mHeadImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSexImage = new ImageView(context);
        mSexImage.setVisibility(View.GONE);
        int badge = ScreenUtils.dpToPx(14);
        addView(mSexImage, new LayoutParams(badge, badge, Gravity.BOTTOM | Gravity.END));
    }

    /** Loads the picture at the URL; an empty URL shows the default head. */
    public void setUserHeadImageUrl(String headUrl) {
        mHeadUrl = headUrl;
        if (TextUtils.isEmpty(headUrl)) {
            setUserHeadImageResource(R.drawable.default_head);
        } else {
            ImageLoader.load(getContext(), headUrl, mHeadImage, R.drawable.default_head);
        }
    }

    public String getHeadUrl() {
        return mHeadUrl;
    }

    public CircleImageView getRealHeadImage() {
        return mHeadImage;
    }

    public void setUserHeadImageResource(int resId) {
        mHeadImage.setImageResource(resId);
    }

    /**
     * @param sex 1 : male, 2 : female, anything else hides the badge
     */
    public void setUserSex(int sex) {
        if (sex == 1) {
            mSexImage.setVisibility(View.VISIBLE);
            mSexImage.setImageResource(R.drawable.ic_male);
        } else if (sex == 2) {
            mSexImage.setVisibility(View.VISIBLE);
            mSexImage.setImageResource(R.drawable.ic_female);
        } else {
            mSexImage.setVisibility(View.GONE);
        }
    }
}
