/*
 * Plays queued emotion GIFs one at a time in a single GifImageView. addEmotion enqueues an item
 * and nudges a SafeHandler, which polls the next item only while the isSafeLy flag says nothing is
 * showing. startEmotion loads the bytes on the io scheduler, first through VoiceEmotionManager
 * (bundled asset or cached file), else by an HTTP download, then shows them on the main thread.
 * After two seconds endEmotion hides and clears the view, resets the flag and nudges the handler
 * again, so the queue drains in arrival order.
 */
package cybemex.project.voice.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;

import cybemex.project.common.utils.SafeHandler;
import cybemex.project.voice.ds.Queue;
import cybemex.project.voice.gif.BasicComponent;
import cybemex.project.voice.gifimageview.GifImageView;
import cybemex.project.voice.utils.HttpUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GifManager extends BasicComponent {

    private static final String TAG = "GifManager";

    /**
     * Set false when an animation starts and true again only in endEmotion; both addEmotion and
     * the handler check it, so a second item is not started while one is showing.
     */
    private volatile boolean isSafeLy = true;

    private Context mContext;
    private GifImageView gifImageView;
    private Queue<VoiceEmotionManager.Emotions.Emotion> emotionQueue;

    public GifManager(Context context, GifImageView gifImageView) {
        this.mContext = context.getApplicationContext();
        this.gifImageView = gifImageView;
        emotionQueue = new Queue<>();
    }

    /**
     * While a GIF is playing no message is sent; the item simply waits until endEmotion's message
     * polls it.
     */
    public void addEmotion(VoiceEmotionManager.Emotions.Emotion emotion) {
        emotionQueue.enQueue(emotion);
        if (isSafeLy) {
            emotionHandler.sendEmptyMessage(0);
        }
    }

    //开启表情动画
    private void startEmotion(VoiceEmotionManager.Emotions.Emotion emotion) {
        isSafeLy = false;
        gifImageView.setVisibility(View.VISIBLE);
        // The lookup and the fallback download run off the main thread; a null from both is
        // handled in the callback below.
        Observable.just(emotion).map(e -> {
            byte[] data = VoiceEmotionManager.getInstance().findEmotionGif(emotion);
            if (data == null) {
                return HttpUtils.doGet(emotion.getUrl());
            }
            return data;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes ->
                {
                    postSafely(() -> {
                        // If neither source yields bytes, endEmotion runs at once so isSafeLy is
                        // reset and later emotions still play.
                        if (bytes != null) {
                            gifImageView.setBytes(bytes);
                            gifImageView.startAnimation();
                            // Each GIF is shown for a fixed 2000 ms before the next one is polled.
                            postDelaySafely(() -> {
                                endEmotion();
                            }, 2000);
                        } else {
                            endEmotion();
                        }
                    });
                });

    }

    //结束表情动画
    private void endEmotion() {
        // Runs on the main thread; resetting the flag before sending the message lets
        // handleMessage poll the next queued emotion.
        postSafely(() -> {
            gifImageView.setVisibility(View.GONE);
            gifImageView.clearAnimation();
            gifImageView.clear();
            isSafeLy = true;
            emotionHandler.sendEmptyMessage(0);
        });
    }

    //开启下一条表情动画
    private SafeHandler emotionHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives during playback polls nothing, so the queue is left untouched
            // until endEmotion sends its own message.
            VoiceEmotionManager.Emotions.Emotion emotion = isSafeLy ? emotionQueue.poll() : null;
            if (emotion != null) {
                startEmotion(emotion);
            }
        }
    };

    @Override
    public void destroy() {
        // Empties pending emotions and releases the handler in addition to the base component
        // teardown.
        super.destroy();
        if (emotionQueue != null) {
            emotionQueue.clear();
        }
        if (emotionHandler != null) {
            emotionHandler.release();
        }
    }
}
