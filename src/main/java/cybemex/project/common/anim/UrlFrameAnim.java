/*
 * Plays gift animation frames in an ImageView. Each frame's image comes either from a packaged
 * resource that GiftApkManifestManager finds for its local name or from a stream that
 * GiftLocalManifestManager opens for its remote name. A FrameTicker posted on a Handler picks the
 * next frame, starts a FrameLoadTask to decode it in the background and reposts itself after the
 * frame's duration. The finished task sets the drawable while the animation is running and reports
 * the frame index to the callback. The running and loading flags, the frame index and the last
 * decoded frame are shared between the ticker, the task, start and stop.
 */
package cybemex.project.common.anim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.garteria.CodeTimeRecord;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.exhibition.gift.GiftApkManifestManager;
import cybemex.project.common.exhibition.gift.GiftLocalManifestManager;
import cybemex.project.common.exhibition.gift.model.CustomGiftAnim;
import cybemex.project.common.utils.BitmapDecodeUtils;

public class UrlFrameAnim implements FrameAnimation {

    private static final String TAG = "FasterAnimByUrl";

    private ArrayList<FrameEntry> frames;
    /**
     * Soft reference, so the view can be reclaimed under memory pressure; a cleared reference ends
     * the ticker chain through onFinished.
     */
    private SoftReference<ImageView> viewRef;
    private AnimEndListener listener;
    private FrameListener callback;
    private Handler handler;
    private int frameIndex;
    /**
     * When false, playback holds on the last frame instead of wrapping, and the ticker keeps
     * running until stopped.
     */
    private boolean loop = true;
    private FrameTicker ticker;
    private boolean running;
    /**
     * True from the first run of a ticker until its chain ends; start posts a new ticker only
     * while this is false.
     */
    private boolean loading;
    /**
     * Frame object whose image was last decoded, compared by identity to skip a repeat decode. It
     * is written on the background thread, so a different object with the same names is still
     * decoded.
     */
    private CustomGiftAnim.CustomAnimFrame currentFrame = null;
    /**
     * Most recently decoded bitmap, written from the background task and recycled by release.
     */
    private Bitmap bitmap;


    private UrlFrameAnim(ImageView view) {
        init(view);
        this.bitmap = null;
    }

    private UrlFrameAnim(ImageView view, boolean loop) {
        init(view);
        this.bitmap = null;
        this.loop = loop;
    }

    public static UrlFrameAnim create(ImageView imageView) {
        return new UrlFrameAnim(imageView);
    }

    public static UrlFrameAnim create(ImageView imageView, boolean loop) {
        return new UrlFrameAnim(imageView, loop);
    }

    /**
     * Public and callable again: it replaces the frame list, view reference and handler, and
     * resets the index to -1 so the first nextFrame returns frame 0.
     */
    public void init(ImageView view) {
        this.frames = new ArrayList<FrameEntry>();
        this.viewRef = new SoftReference<ImageView>(view);
        this.handler = new Handler();
        if (loading) stop();
        this.running = false;
        this.loading = false;
        this.frameIndex = -1;
    }

    /**
     * Every frame gets the same duration, used in milliseconds as the delay before the next tick.
     * Null entries are kept and later load as no image, leaving the previous one shown.
     */
    public void addFrames(List<CustomGiftAnim.CustomAnimFrame> frames, int duration) {
        for (CustomGiftAnim.CustomAnimFrame frame : frames) {
            this.frames.add(new FrameEntry(frame, duration));
        }
    }

    private class FrameEntry {
        private CustomGiftAnim.CustomAnimFrame frame;
        private int duration;

        FrameEntry(CustomGiftAnim.CustomAnimFrame f, int d) {
            this.frame = f;
            this.duration = d;
        }

        public CustomGiftAnim.CustomAnimFrame getFrame() {
            return this.frame;
        }

        public int getDuration() {
            return this.duration;
        }
    }

    /**
     * Advances the index, then wraps or clamps it at the end. With 4 frames and index 3, the index
     * becomes 4, then 0 when looping or 3 when not. The list must not be empty, since get(0) or
     * get(-1) on an empty list throws.
     */
    private FrameEntry nextFrame() {
        this.frameIndex++;
        if (this.frameIndex >= this.frames.size()) {
            if (this.loop) {
                this.frameIndex = 0;
            } else {
                this.frameIndex = this.frames.size() - 1;
            }
        }
        return this.frames.get(frameIndex);
    }

    public interface AnimEndListener {
        public void onAnimEnd();
    }

    public interface FrameListener {
        public void onFrame(int index);
    }

    public void setListener(AnimEndListener listener) {
        this.listener = listener;
    }

    public void setCallback(FrameListener callback) {
        this.callback = callback;
    }

    /**
     * If a ticker chain is still alive, for example after stop but before its next tick, this only
     * sets running again and the existing chain continues without a new post.
     */
    @Override
    public synchronized void start() {
        this.running = true;
        if (!loading) {
            this.ticker = new FrameTicker();
            this.handler.post(this.ticker);
            android.util.Log.i(TAG, "start: ");
        }
    }

    /**
     * Only clears the flag; the scheduled ticker sees it on its next run and ends through
     * onFinished. A task that finishes while stopped doesn't set its drawable.
     */
    @Override
    public synchronized void stop() {
        this.running = false;
        android.util.Log.i(TAG, "stop: stop This Anim");
    }

    /**
     * Drops all pending ticks, so the chain ends without onFinished or the end listener. running
     * and loading keep their values, and start posts a new ticker only when loading is false.
     */
    @Override
    public synchronized void release() {
        recycleBitmap();
        this.frames.clear();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * recycle the last decoded bitmap
     */
    private void recycleBitmap() {
        // The isRecycled check lets release run more than once without recycling the same bitmap
        // twice.
        if (this.bitmap != null && !bitmap.isRecycled()) {
            this.bitmap.recycle();
            android.util.Log.i(TAG, "onPostExecute: tryRecycleBitmap a bitmap");
            System.gc();
        }
    }

    private boolean isStopped() {
        return !this.running;
    }

    /**
     * One Runnable instance reposts itself; each run is one frame step.
     */
    private class FrameTicker implements Runnable {
        @Override
        public void run() {
            ImageView view = viewRef.get();
            if (!isStopped() && view != null) {
                loading = true;
                // While the view is hidden, the ticker does not repost itself, so the chain stops
                // without calling onFinished and loading is cleared so start() can post a new ticker.
                if (view.isShown()) {
                    FrameEntry entry = nextFrame();
                    // Decoding runs on the AsyncTask worker and the next tick is scheduled right
                    // away, so frame timing doesn't wait for the decode.
                    new FrameLoadTask(view).execute(new CustomGiftAnim.CustomAnimFrame[]{entry.getFrame()});
                    handler.postDelayed(this, entry.getDuration());
                } else {
                    loading = false;
                }
            } else {
                // Reached after stop or once the view has been reclaimed.
                onFinished();
            }
        }

        /**
         * Clearing the frames means another run needs addFrames called again before start.
         */
        public void onFinished() {
            loading = false;
            frames.clear();
            if (listener != null) {
                listener.onAnimEnd();
            }
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, which is why
     * the view is only touched in onLoaded.
     */
    private class FrameLoadTask extends AsyncTask {
        private ImageView view;
        private Context context;
        private Resources resources;

        @Override
        @SuppressLint("NewApi")
        protected Object doInBackground(Object[] params) {
            return loadFrame((CustomGiftAnim.CustomAnimFrame[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoaded((Drawable) o);
        }

        public FrameLoadTask(ImageView view) {
            this.view = view;
            // Context and resources are read here, on the thread that creates the task, for use
            // during the background decode.
            this.context = view.getContext();
            this.resources = view.getContext().getResources();
        }

        @SuppressLint("NewApi")
        protected Drawable loadFrame(final CustomGiftAnim.CustomAnimFrame... params) {
            Drawable drawable = null;
            try {
                // Each early return closes this timing record before returning.
                CodeTimeRecord.iRecord.recordCodeStart("doInBackground anim task ");
                // This local shadows the field of the same name; the field is reached through
                // UrlFrameAnim.this.
                CustomGiftAnim.CustomAnimFrame currentFrame = params[0];
                if (currentFrame == null) {
                    CodeTimeRecord.iRecord.recordCodeEnd("doInBackground anim task ");
                    return null;
                }
                // same frame as the one already shown, nothing to decode
                if (currentFrame == UrlFrameAnim.this.currentFrame) {
                    CodeTimeRecord.iRecord.recordCodeEnd("doInBackground anim task ");
                    return null;
                }
                if (TextUtils.isEmpty(currentFrame.local) && TextUtils.isEmpty(currentFrame.remote)) {
                    CodeTimeRecord.iRecord.recordCodeEnd("doInBackground anim task ");
                    return null;
                }
                // Only a positive id is treated as a packaged resource; any other value falls
                // through to the remote stream.
                int apkRes = GiftApkManifestManager.GetApkImageResource(context, currentFrame.local);
                if (apkRes > 0) {
                    bitmap = BitmapDecodeUtils.decodeBitmap(context, apkRes);
                    drawable = new BitmapDrawable(resources, bitmap);
                    // Recorded only after decoding succeeds, so a decode that throws leaves the
                    // previous frame as the comparison target.
                    UrlFrameAnim.this.currentFrame = currentFrame;
                    android.util.Log.i(TAG, "doInBackground: use local resource");
                    CodeTimeRecord.iRecord.recordCodeEnd("doInBackground anim task ");
                    android.util.Log.i(TAG, "doInBackground: bitmap size " + bitmap.getByteCount());
                } else {
                    InputStream inputStream = null;
                    inputStream = GiftLocalManifestManager.GetGiftImageInputStream(currentFrame.remote);
                    if (inputStream != null) {
                        try {
                            bitmap = BitmapDecodeUtils.decodeBitmap(context, inputStream);
                            drawable = new BitmapDrawable(resources, bitmap);
                            UrlFrameAnim.this.currentFrame = currentFrame;
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        android.util.Log.i(TAG, "doInBackground: use remote resource");
                        CodeTimeRecord.iRecord.recordCodeEnd("doInBackground anim task ");
                        android.util.Log.i(TAG, "doInBackground: bitmap size " + bitmap.getByteCount());
                    } else {
                        CodeTimeRecord.iRecord.recordCodeEnd("doInBackground anim task ");
                        drawable = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        /**
         * A null drawable leaves the current image in place, but the frame callback still fires.
         * The callback receives frameIndex as it is at delivery, which the ticker may already have
         * advanced.
         */
        protected void onLoaded(Drawable drawable) {
            super.onPostExecute(drawable);
            if (!isStopped()) {
                if (drawable != null) {
                    this.view.setImageDrawable(drawable);
                }
                if (callback != null) {
                    callback.onFrame(frameIndex);
                }
            }
        }
    }
}
