/*
 * A standalone dark-styled message dialog that back presses and outside touches cannot dismiss. It
 * has a message, a countdown label and up to two buttons. Callers set the text with setMessage and
 * pick a layout with setButtonType. They then use the matching getters to attach actions and call
 * showDialog last. With a positive time, a countdown task updates the label each tick and
 * dismisses the dialog when it finishes. release cancels and destroys that task.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.R;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.CountDownTaskManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.util.WereWolfWindowUtils;

public class WereWolfSystemMsgDialog extends SafeDialog {

    public static final int ONE_BUTTON_TYPE = 1;
    public static final int TWO_BUTTON_TYPE = 2;

    private Button mTwoLeft;
    private Button mTwoRight;
    private Button mOneMid;
    private TextView mMsg;
    private Button mLeft;
    private Button mRight;
    private TextView mCountDown;
    private CountDownTaskManager.CountDownTask mCountDownTask;

    public WereWolfSystemMsgDialog(@NonNull Context context) {
        super(context, R.style.DarkDialog);
        setContentView(R.layout.layout_werewolf_system_msg);
        mMsg = findViewById(R.id.id_werewolf_system_msg);
        mCountDown = findViewById(R.id.dialog_count_down);
        mLeft = findViewById(R.id.cancel);
        mRight = findViewById(R.id.confirm);
        WereWolfWindowUtils.setDialogWidth(getWindow());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public WereWolfSystemMsgDialog setMessage(String msg) {
        mMsg.setText(msg);
        return this;
    }

    /**
     * ONE_BUTTON_TYPE hides the confirm button and exposes the cancel button as the middle button.
     * Any other value, including TWO_BUTTON_TYPE, shows both buttons. The getters for the type not
     * chosen return null unless an earlier call set them.
     */
    public WereWolfSystemMsgDialog setButtonType(int buttonType) {
        if (buttonType == ONE_BUTTON_TYPE) {
            mLeft.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.GONE);
            mOneMid = mLeft;
        } else {
            mLeft.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.VISIBLE);
            mTwoLeft = mLeft;
            mTwoRight = mRight;
        }
        return this;
    }

    public Button getTwoLeft() {
        return mTwoLeft;
    }

    public Button getTwoRight() {
        return mTwoRight;
    }

    public Button getOneMid() {
        return mOneMid;
    }

    /**
     * Shows the dialog; a positive value starts a countdown that dismisses it when finished.
     */
    public void showDialog(int autoDismissTimeSecond) {
        if (autoDismissTimeSecond > 0) {
            // The countdown task is created once and kept in a field, so release can reach it
            // later.
            if (mCountDownTask == null) {
                mCountDownTask = new CountDownTaskManager.CountDownTask(autoDismissTimeSecond, new CountDownTaskManager.CountDownTaskListener() {
                    @Override
                    public void onStart(int time) {

                    }

                    @Override
                    public void onTick(int time) {
                        // Each countdown callback changes the UI only through runSafely, which is
                        // inherited from SafeDialog.
                        runSafely(() -> {
                            // Each tick writes the remaining seconds into the countdown format;
                            // for example, a tick with time 5 shows the text with "5".
                            mCountDown.setText(MessageUtils.getString(R.string.werewolf_game_countdown, Integer.toString(time)));
                        });

                    }

                    @Override
                    public void onFinish() {
                        runSafely(() -> {
                            dismiss();
                        });
                    }
                });
                // The countdown is started before show(), so it runs from the moment the dialog
                // appears.
                mCountDownTask.startTask();
                show();
            }
        } else {
            // A zero or negative time shows the dialog without a countdown. It then stays open
            // until a button handler or caller dismisses it.
            show();
        }
    }

    @Override
    protected void release() {
        // The null check covers dialogs that were shown without a countdown and so never created a
        // task.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
        }
    }
}
