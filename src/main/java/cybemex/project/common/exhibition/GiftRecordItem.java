package cybemex.project.common.exhibition;

import com.R;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;

/**
 * One received-gift row. The display text is fixed when the row is built.
 */
public class GiftRecordItem {
    private String userName;
    private String type;
    private long time;
    private String imageUrl;
    private String description;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public GiftRecordItem(String userName, String imageUrl, String type, long time) {
        this.userName = userName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.time = time;
        // Built once from the sender name. Later reads return this text, not the raw name.
        this.description = MessageUtils.getString(R.string.gifts_exhibitions_present_record_explain, userName);
    }

    public String getFormattedTime() {
        return Utils.formatTime(time);
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
