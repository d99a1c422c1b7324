/*
 * Builds one gift board in code as a rounded, half-see-through horizontal bar holding the sender's
 * avatar, the two names, the receiver's avatar, the gift image and a count. Callers fill it
 * through chained update methods, attach it with addViewToRoot, place it with updatePoint followed
 * by moveTo, and then call show. Each show restarts one pending dismiss on the handler; when that
 * delay ends, the board passes itself to the dismiss callback. isEqual lets a caller find the
 * board already showing the same two positions and gift type and call addCount on it instead of
 * making a new board.
 */
package cybemex.project.common.exhibition.gift.giftboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lifecycle.Destroyable;
import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;
import com.toolkit.callback.ValueCallback;

import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.utils.SafeHandler;

/**
 * One gift board: "sender avatar, sender -> receiver, receiver avatar, gift, xN". It stays on screen
 * SHOW_TIME ms after its last show(), then hands itself to the dismiss callback (GiftBoardManager),
 * which removes it.
 */
public class GiftBoardView implements Destroyable {

    public static final int DEFAULT_WIDTH = ScreenUtils.dpToPx(260);
    public static final int DEFAULT_HEIGHT = ScreenUtils.dpToPx(44);
    /**
     * SHOW_TIME is the delay from the latest show to the dismiss callback; MOVE_TIME is the length
     * of the vertical slide in moveTo.
     */
    private static final long SHOW_TIME = 3000;
    private static final long MOVE_TIME = 200;

    private final LinearLayout mView;
    private final ImageView mFromIv;
    private final ImageView mToIv;
    private final ImageView mGiftIv;
    private final TextView mNameTv;
    private final TextView mCountTv;
    private final SafeHandler mHandler = new SafeHandler();
    private ValueCallback<GiftBoardView> mDismissCallback;

    private String mGiftType;
    /**
     * Both names start empty, so the text never shows "null" while only one side has been set.
     */
    private String mFromName = "";
    private String mToName = "";
    private int mFromPosition;
    private int mToPosition;
    /**
     * Starts at 0, so the first addCount shows "x1"; until addCount is called, the count view has
     * no text.
     */
    private int mCount = 0;
    private PointF mPoint;

    /**
     * The callback is read when the runnable runs, so a dismiss that fires after destroy has
     * nulled it does nothing.
     */
    private final Runnable mDismiss = () -> {
        if (mDismissCallback != null) {
            mDismissCallback.func(GiftBoardView.this);
        }
    };

    public GiftBoardView(ViewGroup root, ValueCallback<GiftBoardView> dismissCallback) {
        Context context = root.getContext();
        mDismissCallback = dismissCallback;
        // The avatar side is the height minus 8 dp, e.g. 44 - 8 = 36 dp, which is exactly the room
        // left inside 4 dp of padding at the top and bottom.
        int avatar = DEFAULT_HEIGHT - ScreenUtils.dpToPx(8);

        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setLayoutParams(new FrameLayout.LayoutParams(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        int padding = ScreenUtils.dpToPx(4);
        mView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        // A corner radius of half the height gives the bar fully rounded ends.
        background.setCornerRadius(DEFAULT_HEIGHT / 2f);
        mView.setBackground(background);
        // The board starts invisible, so moveTo places it at once, without animating, until show
        // makes it visible.
        mView.setVisibility(View.INVISIBLE);

        mFromIv = new ImageView(context);
        mView.addView(mFromIv, new LinearLayout.LayoutParams(avatar, avatar));

        mNameTv = new TextView(context);
        mNameTv.setTextColor(Color.WHITE);
        mNameTv.setTextSize(12);
        mNameTv.setSingleLine(true);
        mNameTv.setEllipsize(TextUtils.TruncateAt.END);
        mNameTv.setPadding(padding, 0, padding, 0);
        // With a width of 0 and a weight of 1, the names take whatever width the fixed-size images
        // and the count leave; a long text is cut with an ellipsis at its end.
        mView.addView(mNameTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mToIv = new ImageView(context);
        mView.addView(mToIv, new LinearLayout.LayoutParams(avatar, avatar));

        mGiftIv = new ImageView(context);
        mView.addView(mGiftIv, new LinearLayout.LayoutParams(avatar, avatar));

        mCountTv = new TextView(context);
        mCountTv.setTextColor(Color.parseColor("#FFD700"));
        mCountTv.setTextSize(16);
        mCountTv.setPadding(padding, 0, padding, 0);
        mView.addView(mCountTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public GiftBoardView updateGiftIv(String giftType) {
        mGiftType = giftType;
        GiftsSupervisor.FillGiftImageView(giftType, mGiftIv);
        return this;
    }

    public GiftBoardView updateFromIv(String imageUrl) {
        loadAvatar(imageUrl, mFromIv);
        return this;
    }

    public GiftBoardView updateToIv(String imageUrl) {
        loadAvatar(imageUrl, mToIv);
        return this;
    }

    private void loadAvatar(String imageUrl, ImageView view) {
        // An empty or null url loads nothing, so the view keeps any image it already shows.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.load(view.getContext(), imageUrl, view);
        }
    }

    public GiftBoardView updateFromName(String name) {
        mFromName = name == null ? "" : name;
        updateNames();
        return this;
    }

    public GiftBoardView updateToName(String name) {
        mToName = name == null ? "" : name;
        updateNames();
        return this;
    }

    private void updateNames() {
        mNameTv.setText(mFromName + " → " + mToName);
    }

    public GiftBoardView updateFromPosition(int position) {
        mFromPosition = position;
        return this;
    }

    public GiftBoardView updateToPosition(int position) {
        mToPosition = position;
        return this;
    }

    /** One more of the same gift between the same seats. */
    public GiftBoardView addCount() {
        mCount++;
        mCountTv.setText("x" + mCount);
        return this;
    }

    public GiftBoardView updatePoint(PointF point) {
        mPoint = point;
        return this;
    }

    /** Moves the board to the point last given to updatePoint; at once while it is not shown. */
    public GiftBoardView moveTo() {
        if (mPoint == null) {
            return this;
        }
        // A board that is detached or not visible jumps to the point; a visible one slides only
        // vertically, from its current y, over MOVE_TIME, while x is set at once.
        if (mView.getParent() == null || mView.getVisibility() != View.VISIBLE) {
            mView.setX(mPoint.x);
            mView.setY(mPoint.y);
        } else {
            ObjectAnimator.ofFloat(mView, "y", mView.getY(), mPoint.y).setDuration(MOVE_TIME).start();
            mView.setX(mPoint.x);
        }
        return this;
    }

    /** Shows the board and restarts its time on screen. */
    public void show() {
        mView.setVisibility(View.VISIBLE);
        // Removing the pending dismiss before posting a new one makes repeated shows extend the
        // board's time instead of keeping the earlier deadline.
        mHandler.removeCallbacks(mDismiss);
        mHandler.postDelaySafely(mDismiss, SHOW_TIME);
    }

    public void addViewToRoot(ViewGroup root) {
        // The parent check makes repeated calls harmless; adding a view that already has a parent
        // would throw.
        if (mView.getParent() == null) {
            root.addView(mView);
        }
    }

    public boolean isEqual(int fromPosition, int toPosition, String giftType) {
        // TextUtils.equals counts two null gift types as equal, and positions stay 0 until they
        // are set.
        return mFromPosition == fromPosition && mToPosition == toPosition && TextUtils.equals(mGiftType, giftType);
    }

    public View getView() {
        return mView;
    }

    public String getGiftType() {
        return mGiftType;
    }

    public int getFromPosition() {
        return mFromPosition;
    }

    public int getToPosition() {
        return mToPosition;
    }

    @Override
    public void destroy() {
        mHandler.release();
        mDismissCallback = null;
    }
}
