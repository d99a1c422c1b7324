/*
 * Models a room background response: an upload limit and count, default background urls, uploaded
 * images, and the current background, whose type string is tested against the three constants.
 */
package cybemex.project.voice.model;

import android.text.TextUtils;

import com.core.contract.KeepAttr;

import java.util.ArrayList;

public class VoiceRoomBackGroundApiResult implements KeepAttr {
    public static final String DEFAULT = "default";
    public static final String BLUR_AVATAR = "blur_avatar";
    public static final String CUSTOM = "custom";
    public int upload_limit = 0;
    public int upload_times = 0;
    public ArrayList<String> default_bg;
    public ArrayList<ImageItem> images;

    /**
     * A non-static inner class, so each instance is tied to an outer result object.
     */
    public class ImageItem implements KeepAttr {
        public String url;
        public String image_id;
    }

    public CurImageItem current;

    public class CurImageItem implements KeepAttr {
        public String type;
        public String url;
        public String image_id;

        /**
         * TextUtils.equals accepts null, so a null or unknown type makes isBlur, isSystem and
         * isCustom all return false.
         */
        public boolean isBlur() {
            return TextUtils.equals(BLUR_AVATAR, type);
        }

        public boolean isSystem() {
            return TextUtils.equals(DEFAULT, type);
        }

        public boolean isCustom() {
            return TextUtils.equals(CUSTOM, type);
        }
    }
}
