/*
 * Keeps the current voice-room topic configuration in a static field shared by the lazily created
 * singleton. getTopicList requests the list through VoiceRoomApi and passes a non-empty,
 * error-free response to initTopic. initTopic parses it into Params and copies mini_mode and
 * room_price into VoiceRoomConfig. The find methods scan the parsed topic list by its k key and
 * return a position, description or image URL, falling back to 0 or "" when there is no match.
 */
package cybemex.project.voice.manager;

import android.text.TextUtils;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.common.lifecycle.Destroyable;
import com.common.api.Keepable;

import java.util.List;

import cybemex.project.voice.api.VoiceRoomApi;
import cybemex.project.voice.config.VoiceRoomConfig;

public class VoiceTopicManager implements Destroyable {

    private static final String TAG = "VoiceTopicManager";

    /**
     * Double-checked locking: volatile makes the constructed instance visible to threads that skip
     * the synchronized block.
     */
    private volatile static VoiceTopicManager mInstance = null;
    /**
     * Stays null until initTopic parses a non-null result, so every reader checks it and its topic
     * list for null.
     */
    private static Params topic = null;//当前话题

    private VoiceTopicManager() {
    }

    public static VoiceTopicManager getInstance() {
        if (mInstance == null) {
            synchronized (VoiceTopicManager.class) {
                // The second check inside the lock stops two racing threads from each creating an
                // instance.
                if (mInstance == null) {
                    mInstance = new VoiceTopicManager();
                }
            }
        }
        return mInstance;
    }

    public Params getTopic() {
        return topic;
    }

    public void init() {
        initReceiveTopicTypeListener();
    }

    /**
     * When parsing yields null, topic becomes null but VoiceRoomConfig keeps the values from the
     * previous successful parse.
     */
    public void initTopic(String result) {
        topic = JsonUtils.fromJson(result, Params.class);
        if (topic != null) {
            VoiceRoomConfig.setIsSupportSW(topic.isMini_mode());
            VoiceRoomConfig.setRoomPrice(topic.getRoom_price());
        }
    }

    public void getTopicList(String url) {
        VoiceRoomApi.requestTopicList(url, (result, exp) -> {
            // Failed or empty responses leave the previously parsed topic in place.
            if (exp == null && !TextUtils.isEmpty(result)) {
                initTopic(result);
            }
        });
    }

    private void initReceiveTopicTypeListener() {

    }

    public static class TopicBean {
        public int code;
        public Params data;
    }

    /**
     * Fields mirror the JSON keys; audio_room_types can be null when the key is absent, which is
     * why the lookups null-check getTopics().
     */
    public static class Params implements Keepable {
        private List<VoiceTopic> audio_room_types;
        private boolean mini_mode = false;
        private boolean purchase_room = false;
        private int room_price = 0;

        public boolean isMini_mode() {
            return mini_mode;
        }

        public boolean isPurchase_room() {
            return purchase_room;
        }

        public int getRoom_price() {
            return room_price;
        }

        public List<VoiceTopic> getTopics() {
            return audio_room_types;
        }

        public static class VoiceTopic implements Keepable {

            // field names are the JSON keys
            private String k;
            private String t;
            private String i;
            private String ai;

            public VoiceTopic() {
            }

            /**
             * Maps the readable argument names onto the key-named fields, so getType() returns k,
             * the value the find methods match against.
             */
            public VoiceTopic(String type, String description, String imageUrl, String ai) {
                this.k = type;
                this.t = description;
                this.i = imageUrl;
                this.ai = ai;
            }

            public String getType() {
                return k;
            }

            public String getDescription() {
                return t;
            }

            public String getImageUrl() {
                return i;
            }

            public String getAi() {
                return ai;
            }
        }
    }

    /**
     * Returns 0 both for a match at index 0 and for no match, so callers cannot tell them apart.
     * For types ["a","b"], "b" gives 1 and "c" gives 0.
     */
    public int findTopicPositionByType(String type) {
        int position = 0;
        Logger.d(TAG, "type: " + type);
        if (topic != null && topic.getTopics() != null) {
            for (int i = 0; i < topic.getTopics().size(); i++) {
                Params.VoiceTopic item = topic.getTopics().get(i);
                // Null items are skipped; TextUtils.equals treats two nulls as equal, so a null
                // type matches an entry whose key is null.
                if (item != null && TextUtils.equals(item.getType(), type)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public String findTopicDesByType(String type) {
        // A null or empty type returns "" without scanning the list.
        if (!TextUtils.isEmpty(type)) {
            if (topic != null && topic.getTopics() != null) {
                for (Params.VoiceTopic option : topic.getTopics()) {
                    if (TextUtils.equals(option.getType(), type)) {
                        // The first matching entry wins, and its description may itself be null.
                        return option.getDescription();
                    }
                }
            }
            String des = "";
            Logger.d(TAG, "des:" + des);
            return des;
        }
        return "";
    }

    /**
     * Unlike findTopicDesByType, there is no empty check, so a null type can match an entry with a
     * null key.
     */
    public String findTopicBgUrlByType(String type) {
        if (topic != null && topic.getTopics() != null) {
            for (Params.VoiceTopic option : topic.getTopics()) {
                if (TextUtils.equals(option.getType(), type)) {
                    return option.getImageUrl();
                }
            }
        }
        return "";
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
    }
}
