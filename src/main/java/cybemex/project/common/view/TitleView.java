package cybemex.project.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.garteria.view.ScreenUtils;

/**
 * The title bar of the app's screens: a back action on the left, the title in the middle and an
 * optional image action on the right, all inside the bar container (title_view_container) whose
 * background screens may recolour.
 */
public class TitleView extends FrameLayout {

    private final FrameLayout mContainer;
    private final TextView mBack;
    private final TextView mTitle;
    private final ImageView mRight;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int height = ScreenUtils.dpToPx(48);
        int padding = ScreenUtils.dpToPx(12);
        mContainer = new FrameLayout(context);
        mContainer.setId(R.id.title_view_container);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        mBack = new TextView(context);
        mBack.setText("返回");
        mBack.setTextColor(Color.BLACK);
        mBack.setGravity(Gravity.CENTER_VERTICAL);
        mBack.setPadding(padding, 0, padding, 0);
        mContainer.addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(17);
        mTitle.setSingleLine(true);
        mContainer.addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mRight = new ImageView(context);
        mRight.setPadding(padding, padding, padding, padding);
        mRight.setVisibility(View.GONE);
        mContainer.addView(mRight, new LayoutParams(height, height, Gravity.END));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setActionBack(View.OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }

    /** Shows the image on the right of the bar; a tap on it runs the listener. */
    public void initRight(int resId, View.OnClickListener listener) {
        mRight.setImageResource(resId);
        mRight.setOnClickListener(listener);
        mRight.setVisibility(View.VISIBLE);
    }
}
