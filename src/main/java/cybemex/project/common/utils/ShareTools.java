/*
 * Shares a generated game-over image to one social platform through Umeng's ShareAction. The
 * bitmap comes from the provider chosen by FeatureFlags.SHARE_PROVIDER and is wrapped in a
 * UMImage. The listener recycles it when the share ends by result, error or cancel, and only a
 * result also reports the share through ApiManager.
 */
package cybemex.project.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import cybemex.project.FeatureFlags;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.share.SharePoolManager;

public class ShareTools {

    private static final String TAG = "ShareTools";

    public static void shareGameOverImage(Activity activity, GameShareFactory.Builder builder, SHARE_MEDIA media) {
        // The ShareMedia type is set before the bitmap is built and the share starts.
        ShareMedia.getShareMedia().setType("share");
        final Bitmap bitmap = SharePoolManager.getProvider(FeatureFlags.SHARE_PROVIDER).createShareBitmap(activity, builder);
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity).setPlatform(media).withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i(TAG, "onResult: ");
                // Recycling frees the pixels, so it waits for a terminal callback; onStart leaves
                // the bitmap alone because the platform may still be reading it.
                releaseShareBitmap(bitmap);
                shareSuccessReported("share_to_weixin_qq");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Log.i(TAG, "onError: ", throwable);
                releaseShareBitmap(bitmap);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Log.i(TAG, "onCancel: ");
                releaseShareBitmap(bitmap);
            }
        }).share();
    }

    private static void releaseShareBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Passes the given key to ApiManager.doTask with a value of 1.
     */
    public static void shareSuccessReported(String client) {
        ApiManager.doTask(client, 1);
    }
}
