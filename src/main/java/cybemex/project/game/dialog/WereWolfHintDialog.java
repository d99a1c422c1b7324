/*
 * Builds a hint dialog with a message view and a chain of setters, each returning the dialog so
 * calls can be linked. The click wrappers check the base class's isCounting state against two
 * per-button flags, so a click made during the countdown reaches the caller's listener only if
 * that button's flag is set. The two-button constructor also disables each button whose flag is
 * false. It registers a countdown-finish action that enables both buttons and restores their
 * normal backgrounds.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.R;

public class WereWolfHintDialog extends WereWolfBaseDialog {
    private TextView mTextView;
    private boolean enableLeftWhenCounting;
    private boolean enableRightWhenCounting;

    public WereWolfHintDialog(@NonNull Context context) {
        super(context);
        View content = View.inflate(context, R.layout.layout_werewolf_dialog_hint, null);
        mTextView = (TextView) content.findViewById(R.id.id_werewolf_dialog_hint_message);
        setDialogContentView(content);
        // The default button type is 1; setHintButtonType can change it later.
        setButtonType(1);
    }

    public WereWolfHintDialog setHintTitle(String title) {
        setTitle(title);
        return this;
    }

    public WereWolfHintDialog setHintMessage(String message) {
        mTextView.setText(message);
        return this;
    }

    public WereWolfHintDialog setHintButtonType(int type) {
        setButtonType(type);
        return this;
    }

    public WereWolfHintDialog setHintLeftButtonText(String text) {
        if (getTwoButtonLeft() != null) {
            getTwoButtonLeft().setText(text);
        }
        return this;
    }

    public WereWolfHintDialog setHintRightButtonText(String text) {
        if (getTwoButtonRight() != null) {
            getTwoButtonRight().setText(text);
        }
        return this;
    }

    public WereWolfHintDialog setLeftOnClick(View.OnClickListener listener) {
        if (getTwoButtonLeft() != null) {
            // The listener is wrapped so the counting check happens at click time. With
            // enableLeftWhenCounting false, taps while isCounting() is true are dropped, and the
            // same tap after counting ends reaches the listener.
            getTwoButtonLeft().setOnClickListener((view) -> {
                if (isCounting() && !enableLeftWhenCounting) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(view);
                }
            });
        }
        return this;
    }

    public WereWolfHintDialog setRightOnClick(View.OnClickListener listener) {
        if (getTwoButtonRight() != null) {
            // Mirrors the left wrapper, using enableRightWhenCounting instead.
            getTwoButtonRight().setOnClickListener((view) -> {
                if (isCounting() && !enableRightWhenCounting) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(view);
                }
            });
        }
        return this;
    }


    /**
     * Same effect as setHintDismissWhenFinish; both forward to setDismissWhenFinish.
     */
    public WereWolfHintDialog setDismissWhenCountDownFinish(boolean dismiss) {
        setDismissWhenFinish(dismiss);
        return this;
    }

    /**
     * Read only at click time inside the wrappers, so it can be set before or after
     * setLeftOnClick.
     */
    public WereWolfHintDialog setEnableLeftWhenCounting(boolean enable) {
        this.enableLeftWhenCounting = enable;
        return this;
    }

    public WereWolfHintDialog setEnableRightWhenCounting(boolean enable) {
        this.enableRightWhenCounting = enable;
        return this;
    }

    public WereWolfHintDialog setHintDismissWhenFinish(boolean dismiss) {
        setDismissWhenFinish(dismiss);
        return this;
    }

    public WereWolfHintDialog setActionWhenCountDownFinish(Runnable runnable) {
        setCountDownFinish(runnable);
        return this;
    }


    /**
     * 两按钮
     *
     * @param title
     * @param message
     * @param rightListener
     * @param leftListener
     */
    public WereWolfHintDialog(@NonNull Context context, String title, String message, View.OnClickListener rightListener
            , View.OnClickListener leftListener, boolean enableLeft, boolean enableRight) {
        // Runs the basic constructor first so the content view and the type-1 buttons exist before
        // the two buttons are styled below.
        this(context);
        setTitle(title);
        setHintMessage(message);
        setEnableLeftWhenCounting(enableLeft);
        setEnableRightWhenCounting(enableRight);
        // Keeps the dialog open when the countdown ends, so the re-enabled buttons can still be
        // pressed.
        setDismissWhenFinish(false);
        setLeftOnClick(leftListener);
        setRightOnClick(rightListener);
        // A false flag gives the button the pressed drawable and calls setEnabled(false), so no
        // clicks arrive until the countdown-finish action below turns it back on.
        if (!enableRight) {
            getTwoButtonRight().setBackgroundResource(R.drawable.drawable_werewolf_confirm_press);
            getTwoButtonRight().setEnabled(false);
        }
        if (!enableLeft) {
            getTwoButtonLeft().setBackgroundResource(R.drawable.drawable_werewolf_cancel_press);
            getTwoButtonLeft().setEnabled(false);
        }
        // When the countdown ends, both buttons are enabled and given their normal backgrounds,
        // whichever ones were disabled above.
        setCountDownFinish(() -> {
            getTwoButtonRight().setBackgroundResource(R.drawable.drawable_werewolf_confirm_button);
            getTwoButtonRight().setEnabled(true);
            getTwoButtonLeft().setBackgroundResource(R.drawable.drawable_werewolf_cancel_button);
            getTwoButtonLeft().setEnabled(true);
        });
    }

    public WereWolfHintDialog(@NonNull Context context, String title, String message, View.OnClickListener rightListener
            , View.OnClickListener leftListener) {
        // Shorthand in which the left button works during the countdown and the right one stays
        // disabled until it finishes.
        this(context, title, message, rightListener, leftListener, true, false);
    }
}
