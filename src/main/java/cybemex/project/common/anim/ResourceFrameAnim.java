/*
 * Plays a list of drawable resource frames in an ImageView, each shown for its own duration. start
 * posts a FrameTicker to a Handler bound to the looper of the thread that ran init. Each tick
 * advances the index, launches a ResourceLoadTask to decode that frame off the main thread, and
 * reposts itself after the frame's duration. The finished task sets the drawable on the view only
 * while the animation is still running. The running flag is shared by stop, the ticker and the
 * task, and the loading flag tells start whether a ticker chain is already alive.
 */
package cybemex.project.common.anim;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ResourceFrameAnim implements FrameAnimation {
    private static final String TAG = "FasterAnimContainer";
    /**
     * Soft reference, so the view can be reclaimed under memory pressure; a cleared reference ends
     * the ticker chain through onFinished.
     */
    private SoftReference<ImageView> viewRef;
    private FrameTicker ticker;
    private ArrayList<FrameEntry> frames;
    /**
     * When false, playback holds on the last frame instead of wrapping to the first, and the
     * ticker keeps running until stopped.
     */
    private boolean loop = true;
    private AnimEndListener listener;
    private FrameListener callback;
    private Handler handler;
    private boolean running;
    /**
     * True from the first run of a ticker until its chain ends; start posts a new ticker only
     * while this is false.
     */
    private boolean loading;
    /**
     * Index most recently chosen by nextFrame; -1 before the first tick.
     */
    private int frameIndex;
    /**
     * Resource id of the last bitmap decoded, used to skip decoding when the same id comes up
     * again; -1 means none yet.
     */
    private int lastResId = -1;
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Most recently decoded bitmap, written from the background task and recycled by release.
     */
    private Bitmap bitmap;

    private ResourceFrameAnim(ImageView view) {
        init(view);
        this.bitmap = null;
    }

    private ResourceFrameAnim(ImageView view, boolean loop) {
        init(view);
        this.bitmap = null;
        this.loop = loop;
    }

    public static ResourceFrameAnim create(ImageView view) {
        return new ResourceFrameAnim(view);
    }

    public static ResourceFrameAnim create(ImageView view, boolean loop) {
        return new ResourceFrameAnim(view, loop);
    }

    /**
     * Public and callable again: it replaces the frame list, view reference and handler, and
     * resets the index so the first nextFrame returns frame 0.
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
     * Index must be between 0 and the current size, as ArrayList.add requires.
     */
    public void insertFrame(int index, int resId, int duration) {
        this.frames.add(index, new FrameEntry(resId, duration));
    }

    public void addFrame(int resId, int duration) {
        this.frames.add(new FrameEntry(resId, duration));
    }

    /**
     * Every id gets the same duration, which is used in milliseconds as the postDelayed delay.
     */
    public void addFrames(int[] resIds, int duration) {
        for (int resId : resIds) {
            this.frames.add(new FrameEntry(resId, duration));
        }
    }

    public void removeFrame(int index) {
        this.frames.remove(index);
    }

    public void clearFrames() {
        this.frames.clear();
    }

    /**
     * Replaces an existing position, so index must be below the current size.
     */
    public void setFrame(int index, int resId, int duration) {
        this.frames.set(index, new FrameEntry(resId, duration));
    }

    private class FrameEntry {
        private int resId;
        private int duration;

        FrameEntry(int id, int d) {
            this.resId = id;
            this.duration = d;
        }

        public int getResId() {
            return this.resId;
        }

        public int getDuration() {
            return this.duration;
        }
    }

    /**
     * Advances the index, then wraps or clamps it at the end. With 3 frames and index 2, the index
     * becomes 3, then 0 when looping or 2 when not. The list must not be empty, since get(0) or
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
     * sets running again and the existing chain carries on without a new post.
     */
    @Override
    public synchronized void start() {
        this.running = true;
        if (!loading) {
            this.ticker = new FrameTicker();
            this.handler.post(this.ticker);
            Log.i(TAG, "start: ");
        }
    }

    /**
     * Only clears the flag; the scheduled ticker sees it on its next run and ends through
     * onFinished. A task that finishes while stopped doesn't set its drawable.
     */
    @Override
    public synchronized void stop() {
        this.running = false;
        Log.i(TAG, "stop: stop This Anim");
    }

    /**
     * Drops all pending ticks, so the chain ends without onFinished or the end listener. running
     * and loading keep their values, and start posts a new ticker only when loading is false.
     */
    @Override
    public synchronized void release() {
        recycleBitmap();
        this.frames.clear();
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * recycle the last decoded bitmap
     */
    private void recycleBitmap() {
        // The isRecycled check lets release run more than once without recycling the same bitmap
        // twice.
        if (this.bitmap != null && !bitmap.isRecycled()){
            this.bitmap.recycle();
            Log.i(TAG, "onPostExecute: tryRecycleBitmap a bitmap");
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
                    new ResourceLoadTask(view).execute(new Integer[]{Integer.valueOf(entry.getResId())});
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
         * Clearing the frames means another run needs frames added again before start.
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
    private class ResourceLoadTask extends AsyncTask {
        private ImageView view;
        private Resources resources;

        @Override
        @SuppressLint("NewApi")
        protected Object doInBackground(Object[] params) {
            return loadResource((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoaded((Drawable) o);
        }

        public ResourceLoadTask(ImageView view) {
            this.view = view;
            this.resources = view.getContext().getResources();
        }

        @SuppressLint("NewApi")
        protected Drawable loadResource(final Integer... params) {
            Drawable drawable = null;
            // Before Honeycomb the drawable comes straight from resources and the skip path is not
            // used; inMutable needs Honeycomb or later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                drawable = this.resources.getDrawable(params[0].intValue());
            } else {
                // same resource as the one already shown, nothing to decode
                if (lastResId == params[0].intValue()) {
                    return drawable;
                }
                // Mutable bitmap decoded at full size, since a sample size of 1 means no
                // downscaling.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeResource(resources, params[0].intValue(), options);
                // If decoding yields no bitmap, this falls back to getDrawable and leaves
                // lastResId unchanged, so the next tick on this id decodes again.
                if (bitmap == null) {
                    return this.resources.getDrawable(params[0].intValue());
                }
                Log.i(TAG, "mRecycleBitmap size=" + bitmap.getByteCount());
                drawable = new BitmapDrawable(resources, bitmap);
                lastResId = params[0].intValue();
            }
            return drawable;
        }

        /**
         * A null drawable from the skip path leaves the current image in place, but the frame
         * callback still fires. The callback receives frameIndex as it is at delivery, which the
         * ticker may already have advanced.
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
