/*
 * Supplies the audio room's emotion catalogue and the GIF bytes for each emotion. On construction
 * the catalogue is parsed from a JSON list cached in FileCache, or, when none is cached, built
 * from twelve fixed entries that also register twelve bundled GIF assets keyed by mark.
 * findEmotionGif prefers those assets, otherwise reads the cached download for the catalogue entry
 * with the same mark, and starts syncEmotions when the mark is unknown. syncEmotions fetches the
 * list from the backend on an AsyncTask; updateEmotionList replaces the catalogue only with a
 * non-empty parse, caches the raw JSON, notifies the listener and downloads any GIF not yet in
 * FileCache.
 */
package cybemex.project.voice.manager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.R;
import com.common.lifecycle.Destroyable;
import com.common.api.Keepable;
import com.norvenex.transport.TransportConfig;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cybemex.project.MainApplication;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.cache.FileCache;
import cybemex.project.voice.gif.GifDownLoader;
import cybemex.project.voice.utils.HttpUtils;
import cybemex.project.voice.utils.StreamUtil;

public class VoiceEmotionManager implements Destroyable {

    private static final String TAG = "VoiceEmotionManager";

    /** Where the backend (TransportConfig.baseUrl) keeps the emotions' thumbnails and animations. */
    private static final String THUMBNAIL = "/img/audio_room_bq/t/";
    private static final String URL = "/img/audio_room_bq/u/";

    /**
     * FileCache key under which the last successfully parsed list JSON is stored and read back.
     */
    private static final String EMOTION_LIST = "voice_room_emotion_list";

    /**
     * Replaced as a whole by init, initByInner and a successful sync; getEmotions hands out
     * whichever object is current.
     */
    private Emotions emotions = new Emotions();

    /**
     * Non-null only while a list fetch is set up or running; onPostExecute and destroy null it
     * again.
     */
    private AsyncTask updateEmotionListTask;

    /**
     * Mark to bundled-asset path; filled only by initByInner, so it stays empty when the catalogue
     * came from the cache.
     */
    private HashMap<String, String> markToEmotions = new HashMap<>();

    private OnEmotionSyncFinished onEmotionSyncFinished;

    private static volatile VoiceEmotionManager mInstance;

    /**
     * Double-checked locking on a volatile field; the constructor reads the cached list through
     * FileCache on the calling thread.
     */
    public static VoiceEmotionManager getInstance() {
        if (mInstance == null) {
            synchronized (VoiceEmotionManager.class) {
                if (mInstance == null) {
                    mInstance = new VoiceEmotionManager();
                }
            }
        }
        return mInstance;
    }

    private VoiceEmotionManager() {
        init();
    }

    public void setOnEmotionSyncFinished(OnEmotionSyncFinished onEmotionSyncFinished) {
        this.onEmotionSyncFinished = onEmotionSyncFinished;
    }

    public Emotions getEmotions() {
        return emotions;
    }

    /**
     * Public and also called from the constructor; calling it again re-reads the cache and
     * replaces the catalogue but does not clear markToEmotions.
     */
    public void init() {
        String emotionStr = getLocalEmotionList();
        if (TextUtils.isEmpty(emotionStr)) {
            initByInner();
            return;
        }
        // A cached list takes only this path and leaves markToEmotions empty, so findEmotionGif
        // then serves every GIF from FileCache rather than from assets.
        emotions = JsonUtils.getGson().fromJson(emotionStr, Emotions.class);
    }

    private void initByInner() {
        emotions = new Emotions();
        // Each mark is a localized string that also keys markToEmotions; the png and gif names
        // become backend URLs in the Emotion constructor.
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_lh), R.drawable.ico_voice_emotion_sweat, "lh.png", "lh.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_dx), R.drawable.ico_voice_emotion_smoke, "dx.png", "dx.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_smm), R.drawable.ico_voice_emotion_amorous, "smm.png", "smm.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_wy), R.drawable.ico_voice_emotion_no_word, "wy.png", "wy.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_an), R.drawable.ico_voice_emotion_love, "an.png", "an.gif"));
        // The GIF file name need not share the mark's prefix: this entry pairs xx.png with hx.gif,
        // and the next pairs ll.png with dk.gif.
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_xx), R.drawable.ico_voice_emotion_shame, "xx.png", "hx.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_ll), R.drawable.ico_voice_emotion_tear, "ll.png", "dk.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_sq), R.drawable.ico_voice_emotion_hungry, "sq.png", "sq.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_gl), R.drawable.ico_voice_emotion_gramace, "gl.png", "gl.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_t), R.drawable.ico_voice_emotion_spit, "t.png", "t.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_tx), R.drawable.ico_voice_emotion_titter, "tx.png", "tx.gif"));
        emotions.data.add(new Emotions.Emotion(MessageUtils.getString(R.string.str_voice_emotion_by), R.drawable.ico_voice_emotion_white_eye, "by.png", "by.gif"));
        //initEmotionAnim
        initEmotionAnimByLocal();
    }

    //使用本地表情动画
    private void initEmotionAnimByLocal() {
        // Paths are inside the APK assets and are opened with AssetManager in findEmotionGif; keys
        // must match the marks added in initByInner.
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_lh), "gif/emotion/sweat.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_dx), "gif/emotion/smoke.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_smm), "gif/emotion/se.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_wy), "gif/emotion/no_word.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_an), "gif/emotion/love.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_xx), "gif/emotion/shame.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_ll), "gif/emotion/tear.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_sq), "gif/emotion/angry.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_gl), "gif/emotion/guilian.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_t), "gif/emotion/spit.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_tx), "gif/emotion/smoke_s.gif");
        markToEmotions.put(MessageUtils.getString(R.string.str_voice_emotion_by), "gif/emotion/white_eye.gif");
    }

    /**
     * Returns null for a null emotion, an unreadable asset, an unknown mark, or a known entry
     * whose GIF is not in FileCache yet; GifManager then falls back to downloading the emotion's
     * own url.
     */
    public byte[] findEmotionGif(Emotions.Emotion emotion) {
        if (emotion == null) {
            return null;
        }
        String mark = emotion.getMark();
        byte[] bytes = null;
        //优先使用本地表情动画
        if (markToEmotions.containsKey(mark)) {
            try {
                String fileName = findEmotionAnimByEmotion(emotion);
                bytes = StreamUtil.readStream(MainApplication.getInstance().getAssets().open(fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            //使用远端表情动画
            if (emotions != null) {
                Emotions.Emotion foundEmotion = null;
                // Linear scan that stops at the first entry with an equal mark; TextUtils.equals
                // also treats two null marks as equal.
                for (Emotions.Emotion info : emotions.data) {
                    if (TextUtils.equals(info.getMark(), mark)) {
                        foundEmotion = info;
                        break;
                    }
                }
                // A found entry's own url, not the passed emotion's, is the FileCache key,
                // matching the key updateEmotionList saves under; an unknown mark starts a sync
                // that runs asynchronously, so this call still returns null.
                if (foundEmotion != null) {
                    bytes = FileCache.getInstance().loadFile(foundEmotion.getUrl());
                } else {
                    // 更新表情列表
                    syncEmotions();
                }
            }
        }
        return bytes;
    }

    /**
     * Returns the asset path for a mark in markToEmotions, or the empty string for a null emotion
     * or a mark without a bundled GIF.
     */
    public String findEmotionAnimByEmotion(Emotions.Emotion emotion) {
        if (emotion == null) {
            return "";
        }
        String mark = emotion.getMark();
        String fileName = "";
        if (markToEmotions.containsKey(mark)) {
            fileName = markToEmotions.get(mark);
        }
        return fileName;
    }

    @Override
    public void destroy() {
        // Cancels an unfinished fetch, empties the catalogue and the asset map, and drops the
        // singleton, so the next getInstance builds a new manager that re-reads the cache.
        if (updateEmotionListTask != null) {
            if (!updateEmotionListTask.isCancelled()) {
                updateEmotionListTask.cancel(true);
            }
            updateEmotionListTask = null;
        }
        if (emotions != null) {
            emotions.data.clear();
        }
        if (markToEmotions != null) {
            markToEmotions.clear();
        }
        mInstance = null;
    }

    @SuppressLint("StaticFieldLeak")
    public void syncEmotions() {
        if (updateEmotionListTask == null) {
            updateEmotionListTask = new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // A missing or empty response becomes the empty string, which Gson parses to
                    // null, so updateEmotionList keeps the current list.
                    byte[] data = HttpUtils.doGet(params[0]);
                    if (data == null || data.length <= 0) {
                        return "";
                    }
                    return new String(data);
                }

                @Override
                protected void onPostExecute(String s) {
                    // Cleared before parsing so a later syncEmotions can create a fresh task even
                    // when this response is rejected.
                    updateEmotionListTask = null;
                    updateEmotionList(s);
                }
            };
        }
        // an AsyncTask can only be executed once
        if (updateEmotionListTask.getStatus() == AsyncTask.Status.PENDING) {
            updateEmotionListTask.execute(TransportConfig.baseUrl + "/config/audio_emoticon");
        }
    }

    private void updateEmotionList(String data) {
        Logger.d(TAG, "data: " + data);
        // The response is saved only after it parses to a non-empty list, so an empty or
        // unparsable one keeps the current and cached list.
        Emotions parsed;
        try {
            parsed = JsonUtils.getGson().fromJson(data, Emotions.class);
        } catch (Exception e) {
            Logger.d(TAG, "parse emotion list error: " + e.getMessage());
            return;
        }
        if (parsed == null) {
            return;
        }
        if (parsed.data == null || parsed.data.size() <= 0) {
            return;
        }
        // The new catalogue is in place before the listener runs, so onSyncFinished sees it
        // through getEmotions; markToEmotions is kept, so built-in marks still play from assets.
        emotions = parsed;
        // The raw response text is what gets cached, so the next init parses exactly what the
        // backend sent.
        saveEmotionListToLocal(data);
        if (onEmotionSyncFinished != null) {
            onEmotionSyncFinished.onSyncFinished();
        }
        //更新表情缓存
        for (Emotions.Emotion emotion : emotions.data) {
            // Only entries with a non-empty url are fetched, and only when loadFile misses; each
            // download is saved under that same url, the key findEmotionGif reads.
            String url = emotion.getUrl();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            byte[] gifData = FileCache.getInstance().loadFile(url);
            if (gifData == null) {
                // A failed download is only logged; the GIF stays uncached and is tried again by
                // the next successful sync.
                GifDownLoader.downLoad(url, new GifDownLoader.CallBack() {
                    @Override
                    public void onSuccess(byte[] data) {
                        FileCache.getInstance().saveFile(url, data);
                    }

                    @Override
                    public void onFailure() {
                        Logger.d(TAG, "download emotion fail");
                    }
                });
            }
        }
    }

    private void saveEmotionListToLocal(String emotions) {
        // Written as UTF-8 under EMOTION_LIST, the same key and charset getLocalEmotionList reads
        // back.
        try {
            FileCache.getInstance().saveFile(EMOTION_LIST, emotions.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.d(TAG, "saveEmotionListToLocal error: " + e.getMessage());
        }
    }

    /**
     * Returns the empty string when nothing is cached or decoding fails, which sends init to the
     * built-in list.
     */
    private String getLocalEmotionList() {
        byte[] data = FileCache.getInstance().loadFile(EMOTION_LIST);
        if (data == null) {
            return "";
        }
        String emotions = "";
        try {
            emotions = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return emotions;
    }

    /**
     * Invoked from onPostExecute, on the main thread, after a sync whose list parsed with at least
     * one entry.
     */
    public interface OnEmotionSyncFinished {
        void onSyncFinished();
    }

    /**
     * Gson deserializes the list JSON into this; data starts as an empty list so initByInner can
     * add to it, but a JSON null can leave it null, which updateEmotionList checks.
     */
    public static class Emotions implements Keepable, Serializable {
        int code;
        List<Emotion> data = new ArrayList<>();

        public List<Emotion> getData() {
            return data;
        }

        /**
         * Gson sets these fields straight from JSON without calling the constructors, so
         * downloaded entries keep their url and thumbnail as sent, while built-in entries get
         * baseUrl prefixed.
         */
        public static class Emotion implements Keepable {
            String mark = "";
            String thumbnail = "";
            /**
             * Drawable ID of the built-in thumbnail; 0 when the entry has none, as with the
             * three-argument constructor or JSON without it.
             */
            int thumbId = 0;
            String url = "";

            public Emotion(String mark, int thumbId, String thumbnail, String url) {
                this.mark = mark;
                // Both paths lie on the backend, e.g. url "lh.gif" becomes baseUrl + URL + "lh.gif".
                this.thumbnail = TransportConfig.baseUrl + THUMBNAIL + thumbnail;
                this.thumbId = thumbId;
                this.url = TransportConfig.baseUrl + URL + url;
            }

            /**
             * Thumbnail-less variant: thumbId is 0, and both names are still turned into backend
             * URLs.
             */
            public Emotion(String mark, String thumbnail, String url) {
                this(mark, 0, thumbnail, url);
            }

            public String getMark() {
                return mark;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public String getUrl() {
                return url;
            }

            public int getThumbId() {
                return thumbId;
            }

            @Override
            public String toString() {
                return "Emotion{" +
                        "mark='" + mark + '\'' +
                        ", thumbnail='" + thumbnail + '\'' +
                        ", thumbId='" + thumbId + '\'' +
                        ", url='" + url + '\'' +
                        '}';
            }
        }
    }

}
