/*
 * Shows a centred, non-focusable, non-touchable popup whose text counts down from a given number
 * of seconds and closes itself when the count ends. showWithCountdown creates and starts a task
 * from CountDownTaskManager, whose callbacks write the remaining value into the text view;
 * cancelCountdown stops that task, forgets it and dismisses the window.
 */
package cybemex.project.game.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cybemex.project.common.utils.CountDownTaskManager;

/**
 * Countdown pop window
 */
public class CountdownPopup extends PopupWindow {

    private TextView countdownText;
    /**
     * Null while no countdown is pending; cancelCountdown resets it to null so the next show
     * builds a fresh task with the new length.
     */
    private CountDownTaskManager.CountDownTask countDownTask = null;

    public CountdownPopup(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_coundown_popwindow, null);
        countdownText = v.findViewById(R.id.pop_countdown);
        setContentView(v);
        //设置弹框不获取焦点
        setFocusable(false);
        //设置窗口不接受点击事件
        setTouchable(false);
        //设置点击外部不可取消
        setOutsideTouchable(false);
        setWidth(ScreenUtils.dpToPx(120.0F));
        setHeight(ScreenUtils.dpToPx(120.0F));
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
    }

    public void showWithCountdown(View view, int countdownSeconds) {
        // A call while the popup is already showing does nothing, so its countdown length is
        // ignored.
        if (!isShowing()) {
            showAtLocation(view, Gravity.CENTER, 0, 0);
            if (countdownText != null) {
                createCountDownTask(countdownSeconds);
                startCountDown();
            }
        }
    }

    private void setCountdownText(int countdown) {
        if (countdownText != null) {
            countdownText.setText("" + countdown);
        }
    }

    private void createCountDownTask(int countdownSeconds) {
        // An existing task is reused, keeping its original length, unless cancelCountdown has
        // cleared it.
        if (countDownTask == null) {
            countDownTask = new CountDownTaskManager.CountDownTask(countdownSeconds, new CountDownTaskManager.CountDownTaskListener() {
                @Override
                public void onTick(int remain) {
                    setCountdownText(remain);
                }

                @Override
                public void onStart(int countdown) {
                    setCountdownText(countdown);
                }

                @Override
                public void onFinish() {
                    // Shows 0 and then closes the popup through cancelCountdown.
                    setCountdownText(0);
                    cancelCountdown();
                }
            });
        }
    }

    private void startCountDown() {
        if (countDownTask != null) {
            countDownTask.startTask();
        }
    }

    public void cancelCountdown() {
        try {
            // Nothing happens when the popup is not showing; exceptions from cancelling or
            // dismissing are caught and printed.
            if (isShowing()) {
                if (countDownTask != null) {
                    countDownTask.cancelTask();
                    countDownTask = null;
                }
                dismiss();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
