package cybemex.project.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: show and dismiss never throw when the owning screen is gone, and
 * runSafely runs work on the main thread only while the dialog's screen is alive. Every dismiss
 * ends with release, where subclasses free what they hold.
 */
public class SafeDialog extends Dialog {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SafeDialog(Context context) {
        super(context);
    }

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected boolean isHostAlive() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public void runSafely(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Runnable safe = () -> {
            if (!isHostAlive()) {
                return;
            }
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safe.run();
        } else {
            mHandler.post(safe);
        }
    }

    @Override
    public void show() {
        if (!isHostAlive()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
    }

    /** Frees what the dialog holds; runs after each dismiss. */
    protected void release() {
    }

    /** Sets the window size in pixels (or MATCH_PARENT / WRAP_CONTENT). */
    protected void resizeDialog(int width, int height) {
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }
}
