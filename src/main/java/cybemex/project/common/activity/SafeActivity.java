package cybemex.project.common.activity;

import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

/**
 * Base of the app's screens. Work posted through runOnUiThreadSafely runs on the main thread only
 * while the screen is alive and never throws out of it; mActivityKey keys the screen's event
 * subscriptions (RxHelper.create / cancel). onActivityWindowInitFinish runs once, after the first
 * layout of the window.
 */
public class SafeActivity extends AppCompatActivity {

    protected final String mActivityKey = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executeActivityDrawFinish(this::onActivityWindowInitFinish);
    }

    /** Called once the window has been laid out for the first time. */
    protected void onActivityWindowInitFinish() {
    }

    /** Runs the runnable after the next layout of the window (at once if the window has none). */
    protected void executeActivityDrawFinish(Runnable runnable) {
        View decor = getWindow() == null ? null : getWindow().getDecorView();
        if (decor == null) {
            runOnUiThreadSafely(runnable);
            return;
        }
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runOnUiThreadSafely(runnable);
            }
        });
    }

    public void runOnUiThreadSafely(Runnable runnable) {
        runOnUiThreadSafely(runnable, 0);
    }

    public void runOnUiThreadSafely(Runnable runnable, long delayMillis) {
        if (runnable == null || mDestroyed) {
            return;
        }
        Runnable safe = () -> {
            if (mDestroyed || isFinishing()) {
                return;
            }
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            safe.run();
        } else {
            mHandler.postDelayed(safe, Math.max(delayMillis, 0));
        }
    }

    /** Shows a short toast, from any thread. */
    public void showToast(String msg) {
        runOnUiThreadSafely(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    /** Closes the screen; screens that registered themselves somewhere unregister here first. */
    public void closeActivity() {
        finish();
    }

    public boolean isActivityDestroyed() {
        return mDestroyed;
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
