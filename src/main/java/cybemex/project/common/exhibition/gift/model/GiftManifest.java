package cybemex.project.common.exhibition.gift.model;

import android.text.TextUtils;

import java.util.List;

/**
 * Answer of /gifts/android: the gift catalogue, at revision rev.
 */
public class GiftManifest {
    public int rev;
    public List<GiftManifestItem> gifts;

    /** The gift of the type, or null. */
    public GiftManifestItem find(String giftType) {
        if (gifts != null) {
            for (GiftManifestItem item : gifts) {
                if (item != null && TextUtils.equals(item.gift_type, giftType)) {
                    return item;
                }
            }
        }
        return null;
    }
}
