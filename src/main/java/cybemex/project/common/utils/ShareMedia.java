package cybemex.project.common.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share under way: its kind ("invite" or "share", which decides the task reported on
 * success) and the platform chosen.
 */
public class ShareMedia {

    private static final ShareMedia INSTANCE = new ShareMedia();

    private String type;
    private SHARE_MEDIA shareMediaType;

    public static ShareMedia getShareMedia() {
        return INSTANCE;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SHARE_MEDIA getShareMediaType() {
        return shareMediaType;
    }

    public void setShareMediaType(SHARE_MEDIA shareMediaType) {
        this.shareMediaType = shareMediaType;
    }
}
