/*
 * The constructor builds everything: a white vertical root holding a title slot, a content slot
 * and a cancel row, with the window pinned to the bottom of the screen at full width. addTitleView
 * and addContentView each replace whatever their slot held, so calling one twice keeps only the
 * latest view. The dismiss runnable runs only from the cancel row; the back key or a touch outside
 * closes the sheet without running it.
 */
package cybemex.project.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.R;
import com.garteria.view.ScreenUtils;

/**
 * A bottom sheet for sharing: a title view, a content view (the share targets) and a cancel row.
 * The cancel row dismisses the sheet and then runs the dismiss runnable.
 */
public class ShareDialog extends SafeDialog {

    private final LinearLayout mRoot;
    private final LinearLayout mTitleContainer;
    private final LinearLayout mContentContainer;
    /**
     * Optional; while it is null, the cancel row only dismisses.
     */
    private Runnable mDismissRunnable;

    public ShareDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(Color.WHITE);
        mTitleContainer = new LinearLayout(context);
        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mRoot.addView(mTitleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRoot.addView(mContentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(context);
        cancel.setText(R.string.action_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.BLACK);
        cancel.setOnClickListener(v -> {
            // Dismiss comes first, so the runnable runs after SafeDialog's release.
            dismiss();
            if (mDismissRunnable != null) {
                mDismissRunnable.run();
            }
        });
        mRoot.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(48)));
        setContentView(mRoot);
        Window window = getWindow();
        // getWindow can be null; the sheet then keeps the style's placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addTitleView(View titleView) {
        // Clearing first keeps at most one view in the slot.
        mTitleContainer.removeAllViews();
        mTitleContainer.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addContentView(View contentView) {
        // Same replace rule as the title slot, so a second call swaps the share targets instead of
        // stacking them.
        mContentContainer.removeAllViews();
        mContentContainer.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDismissRunnable(Runnable dismissRunnable) {
        mDismissRunnable = dismissRunnable;
    }
}
