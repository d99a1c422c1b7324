/*
 * Base game dialog with a fixed layout of title, countdown text, a content container and a button
 * container. Callers fill the content with setDialogContentView, choose a button bar with
 * setButtonType, and then reach the buttons through the getters, which return null until the
 * matching bar is added. showDialog(seconds) shows the window and either starts a countdown or,
 * for zero, runs the finish callback at once. When a countdown ends, onFinish runs that callback
 * and, unless disabled, dismisses the dialog. Back presses and outside touches do not cancel it.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.R;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.CountDownView;
import cybemex.project.game.model.WereWolfDialogController;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.game.util.WereWolfWindowUtils;

public class WereWolfBaseDialog extends SafeDialog implements CountDownView.CountDownFinish, WereWolfDialogController {

    private static final String TAG = "WereWolfBaseDialog";

    /**
     * Values accepted by setButtonType. Any other value falls through the switch and adds no
     * buttons.
     */
    public static final int NONE_BUTTON = -1;

    public static final int ONE_BUTTON = 0;

    public static final int TWO_BUTTON = 1;

    /**
     * context
     */
    private Context mContext;

    /**
     * 标题
     */
    private TextView mTitle;

    /**
     * 内容区域-可变
     */
    private ViewGroup mContentContainer;

    /**
     * Button区域
     */
    private ViewGroup mButtonContainer;

    /**
     * CountDown view
     */
    private CountDownView mCountDownView;

    /**
     * count down
     */
    private TextView mCountDown;

    /**
     * When false, onFinish runs the finish callback but leaves the dialog on screen.
     */
    private boolean mDismissWhenFinish = true;

    /**
     * Set to true when a countdown starts, and cleared by onFinish or dismiss().
     */
    private boolean isCounting = false;

    /**
     * OneButton
     */
    private Button mOneButton;

    /**
     * TwoButton-left
     */
    private Button mTwoButtonLeft;

    /**
     * TwoButton-right
     */
    private Button mTwoButtonRight;

    /**
     * 全局dialog的最大宽度
     */
    private final int dialogMaxWidth = ScreenUtils.dpToPx(355);

    /**
     * 计时器完成之后的回调 e.g.请等待...
     */
    private Runnable mCountDownFinish = null;

    public WereWolfBaseDialog(@NonNull Context context) {
        this(context, R.style.DarkDialog);
    }

    public WereWolfBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.layout_werewolf_base_dialog);
        mContext = context;
        mTitle = (TextView) findViewById(R.id.id_werewolf_base_dialog_title);
        mCountDown = (TextView) findViewById(R.id.id_werewolf_base_dialog_countdown);
        mContentContainer = (ViewGroup) findViewById(R.id.id_werewolf_base_dialog_content);
        mButtonContainer = (ViewGroup) findViewById(R.id.id_werewolf_base_dialog_button_container);
        // The width is applied after setContentView so it acts on the window that holds the
        // inflated layout.
        WereWolfWindowUtils.setDialogWidth(getWindow());
        // With both cancel paths off, the dialog closes only through dismiss(), from a button or
        // the countdown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    protected void setDismissWhenFinish(boolean dismissWhenFinish) {
        this.mDismissWhenFinish = dismissWhenFinish;
    }

    protected boolean isCounting() {
        return this.isCounting;
    }

    /**
     * 设置button的栏目布局
     */
    public void setButtonType(int type) {
        // Each call inflates and appends a bar; calling it again adds a second bar instead of
        // replacing the first.
        switch (type) {
            case NONE_BUTTON:
                //do nothing
                break;
            case ONE_BUTTON:
                View viewOne = View.inflate(mContext, R.layout.layout_werewolf_one_button, null);
                mButtonContainer.addView(viewOne);
                // The dialog-wide findViewById can find the button because the inflated bar was
                // attached to the container on the line before.
                mOneButton = (Button) findViewById(R.id.id_werewolf_dialog_one_button_confirm);
                break;
            case TWO_BUTTON:
                View viewTwo = View.inflate(mContext, R.layout.layout_werewolf_two_button, null);
                mButtonContainer.addView(viewTwo);
                mTwoButtonLeft = (Button) findViewById(R.id.id_werewolf_dialog_two_button_cancel);
                mTwoButtonRight = (Button) findViewById(R.id.id_werewolf_dialog_two_button_confirm);
                break;
        }
    }

    /**
     * set title
     *
     * @param text title
     */
    public void setTitle(String text) {
        mTitle.setText(text);
    }

    @Override
    public void setTitle(int resId) {
        // Overrides Dialog.setTitle(int) so the text goes into the custom title view, resolved
        // through WereWolfStringUtils.
        mTitle.setText(WereWolfStringUtils.getString(resId));
    }

    /**
     * set view under title
     *
     * @param contentView contentView
     */
    public void setDialogContentView(View contentView) {
        mContentContainer.addView(contentView);
    }

    /**
     * set count down finish runnable
     */
    public void setCountDownFinish(Runnable countDownFinish) {
        this.mCountDownFinish = countDownFinish;
    }

    @Override
    public void showDialog(int time) {
        // A negative time is logged and ignored, and the dialog is not shown.
        if (time < 0) {
            Log.i(TAG, "showDialog: seconds < 0");
            return;
        }
        // Calling again while visible skips show() but still restarts the timer below.
        if (!isShowing()) {
            show();
        }
        if (time != 0) {
            mCountDown.setVisibility(View.VISIBLE);
            // Cancels the previous timer so only one runs: showDialog(30) followed by
            // showDialog(10) leaves only the 10-second countdown.
            if (mCountDownView != null) {
                mCountDownView.cancel();
            }
            mCountDownView = new CountDownView(mCountDown, time, this);
            mCountDownView.setCountDownRule(R.string.werewolf_game_countdown);
            mCountDownView.start();
            isCounting = true;
        } else {
            // With zero seconds the countdown is hidden and the finish callback runs at once, but
            // the dialog stays open. Neither mDismissWhenFinish nor isCounting is touched on this
            // path.
            mCountDown.setVisibility(View.GONE);
            if (mCountDownFinish != null) {
                mCountDownFinish.run();
            }
        }
    }

    /**
     * @return OneButton
     */
    public Button getOneButton() {
        return mOneButton;
    }

    /**
     * @return TwoButton-Left
     */
    public Button getTwoButtonLeft() {
        return mTwoButtonLeft;
    }

    /**
     * @return TwoButton-Right
     */
    public Button getTwoButtonRight() {
        return mTwoButtonRight;
    }

    /**
     * 直接dismiss
     */
    @Override
    public void dismiss() {
        Log.i(TAG, "dismiss: ");
        // Resets the counting flag and drops the finish callback; the timer itself is cancelled
        // and released in release().
        super.dismiss();
        isCounting = false;
        mCountDownFinish = null;
    }

    @Override
    protected void release() {
        Log.i(TAG, "release: ");
        if (mCountDownView != null) {
            mCountDownView.cancel();
            mCountDownView = null;
        }
    }

    @Override
    public void onFinish() {
        Log.i(TAG, "onFinish: ");
        isCounting = false;
        if (mCountDownFinish != null) {
            mCountDownFinish.run();
        }
        if (this.mDismissWhenFinish) {
            dismiss();
        }
    }
}
