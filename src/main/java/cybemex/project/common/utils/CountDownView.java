package cybemex.project.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts whole seconds down in a TextView, on the main thread: the text shows the seconds left
 * (through the rule, a string resource with one %1$s argument, when one is set) and the finish
 * callback runs when zero is reached. cancel stops the count without calling it.
 */
public class CountDownView {

    public interface CountDownFinish {
        void onFinish();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mTextView;
    private final int mSeconds;
    private final CountDownFinish mFinish;
    private int mRule = 0;
    private int mRemain;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemain--;
            if (mRemain <= 0) {
                showRemain(0);
                if (mFinish != null) {
                    mFinish.onFinish();
                }
            } else {
                showRemain(mRemain);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownView(TextView textView, int seconds, CountDownFinish finish) {
        mTextView = textView;
        mSeconds = seconds;
        mFinish = finish;
    }

    public void setCountDownRule(int stringResId) {
        mRule = stringResId;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mRemain = mSeconds;
        showRemain(mRemain);
        mHandler.postDelayed(mTick, 1000);
    }

    public void cancel() {
        mHandler.removeCallbacks(mTick);
    }

    private void showRemain(int seconds) {
        if (mTextView == null) {
            return;
        }
        if (mRule != 0) {
            mTextView.setText(mTextView.getContext().getString(mRule, Integer.toString(seconds)));
        } else {
            mTextView.setText(Integer.toString(seconds));
        }
    }
}
