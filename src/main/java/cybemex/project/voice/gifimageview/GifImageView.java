package cybemex.project.voice.gifimageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a GIF given as bytes. startAnimation loops it until clear; start plays it once (up to the
 * pause frame, when one is set), holds that frame for the delay time, then calls the play-end
 * listener.
 */
public class GifImageView extends ImageView {

    public interface OnPlayEndListener {
        void onPlayEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifDecoder gifDecoder;
    private OnPlayEndListener onPlayEndListener;
    private boolean running = false;
    private boolean loop = false;
    private long delayTime = 0;
    /**
     * One-based frame to stop at in start; 0 stops at the last frame.
     */
    private int pauseFrame = 0;

    private final Runnable frameRunnable = this::showNextFrame;

    private final Runnable endRunnable = () -> {
        if (onPlayEndListener != null) {
            onPlayEndListener.onPlayEnd();
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decodes the GIF; bytes that are not a GIF leave the view without one.
     */
    public void setBytes(byte[] bytes) {
        stop();
        gifDecoder = new GifDecoder();
        try {
            gifDecoder.read(bytes);
        } catch (Exception e) {
            gifDecoder = null;
        }
    }

    public void setOnPlayEndListener(OnPlayEndListener listener) {
        this.onPlayEndListener = listener;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setPauseFrame(int pauseFrame) {
        this.pauseFrame = pauseFrame;
    }

    /**
     * Plays once. Without a GIF the play-end listener is called at once.
     */
    public void start() {
        loop = false;
        play();
    }

    /**
     * Loops until clear.
     */
    public void startAnimation() {
        loop = true;
        play();
    }

    private void play() {
        handler.removeCallbacksAndMessages(null);
        if (gifDecoder == null) {
            running = false;
            if (!loop) {
                handler.post(endRunnable);
            }
            return;
        }
        running = true;
        gifDecoder.setFrameIndex(-1);
        handler.post(frameRunnable);
    }

    private void showNextFrame() {
        if (!running || gifDecoder == null || !gifDecoder.advance()) {
            return;
        }
        setImageBitmap(gifDecoder.getNextFrame());
        int index = gifDecoder.getCurrentFrameIndex();
        if (!loop) {
            int lastIndex = gifDecoder.getFrameCount() - 1;
            int stopIndex = pauseFrame > 0 ? Math.min(pauseFrame - 1, lastIndex) : lastIndex;
            if (index >= stopIndex) {
                running = false;
                handler.postDelayed(endRunnable, Math.max(delayTime, gifDecoder.getNextDelay()));
                return;
            }
        }
        handler.postDelayed(frameRunnable, gifDecoder.getNextDelay());
    }

    private void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops playing and drops the GIF and the shown frame.
     */
    public void clear() {
        stop();
        gifDecoder = null;
        setImageBitmap(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
