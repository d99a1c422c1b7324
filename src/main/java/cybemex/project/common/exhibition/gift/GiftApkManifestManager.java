/*
 * Turns a gift image or card name into an Android resource id. It reads a static int field on
 * ResourceIds by reflection, looks up a mipmap of that name in the app's resources, or hands card
 * names to CardHelper. Callers treat a result of zero or less as meaning the image is not packaged
 * with the app.
 */
package cybemex.project.common.exhibition.gift;

import android.content.Context;
import android.text.TextUtils;

import com.appres.ResourceIds;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cybemex.project.common.exhibition.card.CardHelper;

/**
 * Description: app自带礼物管理
 */
public enum GiftApkManifestManager {

    aManager;

    public static int GetApkCardResource(String name) {
        return CardHelper.getCardIconRes(name);
    }

    public static int GetApkImageResource(String name) {
        int resId = 0;
        if (!TextUtils.isEmpty(name)) {
            try {
                // Reads the static int field whose name matches the argument; for a static field
                // getInt ignores its argument. Any failure, including an unknown name, leaves the
                // result at 0.
                resId = ResourceIds.class.getField(name).getInt(name);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (Exception ignored) {
            }
        }
        return resId;
    }

    public static int GetApkImageResource(Context context, String name) {
        // An empty name or a thrown lookup gives -1, while getIdentifier gives 0 for an unknown
        // name, so callers only test for values above 0.
        int resId = -1;
        try {
            if (!TextUtils.isEmpty(name)) {
                resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return resId;
    }

}
