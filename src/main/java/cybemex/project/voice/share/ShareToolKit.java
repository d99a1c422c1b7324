/*
 * Sends room invites and images to social platforms through the UMeng ShareAction API. A caller
 * first stores a ShareBuilder with build(...) and then calls one invite method. That method reads
 * the title, message and URL from the builder, checks that the target app is installed, starts the
 * share and then clears the builder, so build must be called again before the next invite. A
 * shared listener reports successful invites through ApiManager.doTask, while the image methods
 * use their own listeners that also recycle the bitmap once the share ends. The singleton can be
 * dropped with destroy and is recreated on the next build or create.
 */
package cybemex.project.voice.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.ShareChannels;

import com.garteria.Logger;
import com.garteria.ThreadUtils;
import com.garteria.ToastUtils;
import com.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cybemex.project.BuildConfig;
import cybemex.project.MainApplication;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.event.ShareWeChatEvent;
import cybemex.project.common.share.SharePoolManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.Utils;
import cybemex.project.voice.dialog.VoiceInviteFriendDialog;
import cybemex.project.voice.model.VoiceDeedShareBean;
import cybemex.project.voice.model.VoiceSAFBean;

import org.greenrobot.eventbus.EventBus;

public class ShareToolKit {

    private final static String TAG = "ShareToolKit";

    /**
     * Created eagerly; getInstance recreates it if destroy has set it to null.
     */
    private static ShareToolKit shareTool = new ShareToolKit();

    /**
     * Static, so it is shared by every caller; the invite methods dereference it and then null it
     * through clearData.
     */
    private static ShareBuilder mBuilder;

    private ShareToolKit() {
    }

    private static ShareToolKit getInstance() {
        if (shareTool == null) {
            shareTool = new ShareToolKit();
        }
        return shareTool;
    }

    /**
     * Stores the builder for the next invite method and returns the singleton; a later build
     * replaces an earlier builder that was never used.
     */
    public static ShareToolKit build(ShareBuilder builder) {
        ShareToolKit.mBuilder = builder;
        return getInstance();
    }

    /**
     * Returns the singleton without touching the builder, which suits the image methods that never
     * read it. An invite method called after create alone needs a builder stored by an earlier
     * build that no invite has cleared yet.
     */
    public static ShareToolKit create() {
        return getInstance();
    }


    /**
     * 点击分享到微信好友
     */
    public void shareToWeChat(Activity activity) {
        ShareMedia.getShareMedia().setType("invite");
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
        // The three values are read into locals before the share starts, because the lambda below
        // may run after clearData has set the builder to null.
        String shareTitle = mBuilder.getShareTitle();
        String shareMsg = mBuilder.getShareMsg();
        String shareUrl = mBuilder.getShareUrl();
        Logger.d(TAG, "shareToWeChat");
        // When WeChat is not installed, filterAppExit shows an error toast and nothing is shared,
        // but the builder is still cleared.
        if (filterAppExit("share_through_weixin")) {
            if (isFromSetting()) {
                Utils.runSafely(() -> ThreadUtils.executeRx(() -> shareSoftwareOnlyImage(SHARE_MEDIA.WEIXIN, activity)));
            } else {
                ThreadUtils.executeRx(() -> {
                    shareSoftware(SHARE_MEDIA.WEIXIN, activity, shareTitle, shareMsg, shareUrl);
                });
            }
        }
        // Runs right after the share is handed off, whether or not the app was installed, so this
        // call consumes the builder.
        clearData();
    }

    /**
     * 点击分享到微信朋友圈
     */
    public void shareToMoments(Activity activity) {
        ShareMedia.getShareMedia().setType("invite");
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
        String shareTitle = mBuilder.getShareTitle();
        String shareMsg = mBuilder.getShareMsg();
        String shareUrl = mBuilder.getShareUrl();
        if (filterAppExit("share_through_weixin")) {
            if (isFromSetting()) {
                Utils.runSafely(() -> ThreadUtils.executeRx(() -> shareSoftwareOnlyImage(SHARE_MEDIA.WEIXIN_CIRCLE, activity)));
            } else {
                ThreadUtils.executeRx(() -> {
                    shareSoftware(SHARE_MEDIA.WEIXIN_CIRCLE, activity, shareTitle, shareMsg, shareUrl);
                });
            }
        }
        clearData();
    }

    /**
     * 点击分享到qq好友
     */
    public void shareToQQ(Activity activity) {
        ShareMedia.getShareMedia().setType("invite");
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
        String shareTitle = mBuilder.getShareTitle();
        String shareMsg = mBuilder.getShareMsg();
        String shareUrl = mBuilder.getShareUrl();
        if (filterAppExit("share_through_qq")) {
            // Messages over 60 characters are cut: a 70-character message becomes its first 57
            // characters plus "...", 60 in all, while 60 characters or fewer pass unchanged.
            if (!TextUtils.isEmpty(shareMsg) && shareMsg.length() > 60) {
                shareMsg = shareMsg.substring(0, 57) + "...";
            }
            if (isFromSetting()) {
                shareSoftwareOnlyImage(SHARE_MEDIA.QQ, activity);
            } else {
                // Unlike the WeChat, LINE and Facebook paths, the QQ share is started directly
                // here and not through ThreadUtils.executeRx.
                shareSoftware(SHARE_MEDIA.QQ, activity, shareTitle, shareMsg, shareUrl);
            }
            // Reports "invite", since the type was set to invite above, as soon as the share is
            // started; the common listener also reports when the share succeeds.
            shareSuccessReported(TextUtils.equals(ShareMedia.getShareMedia().getType(), "invite") ? "invite" : "share_to_weixin_qq");
        }
        clearData();
    }

    /**
     * 分享到line
     */
    public void shareToLine(Activity activity) {
        ShareMedia.getShareMedia().setType("invite");
        // The media type is first set to QQ and then, once LINE is confirmed installed, replaced
        // with LINE before sharing.
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
        String shareTitle = mBuilder.getShareTitle();
        String shareMsg = mBuilder.getShareMsg();
        String shareUrl = mBuilder.getShareUrl();
        if (filterAppExit("share_through_line")) {
            ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
            if (isFromSetting()) {
                shareSoftwareOnlyImage(SHARE_MEDIA.LINE, activity);
            } else {
                ThreadUtils.executeRx(() -> {
                    shareSoftware(SHARE_MEDIA.LINE, activity, shareTitle, shareMsg, shareUrl);
                });
            }
        }
        clearData();
    }

    /**
     * 点击分享到facebook
     */
    public void shareToFaceBook(Activity activity) {
        // The Facebook media type is recorded only once the app is found, so a missing app leaves
        // the previous media type in place.
        ShareMedia.getShareMedia().setType("invite");
        String shareTitle = mBuilder.getShareTitle();
        String shareMsg = mBuilder.getShareMsg();
        String shareUrl = mBuilder.getShareUrl();
        if (filterAppExit("share_through_facebook")) {
            ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
            if (isFromSetting()) {
                Utils.runSafely(() -> shareSoftwareOnlyImage(SHARE_MEDIA.FACEBOOK, activity));
            } else {
                ThreadUtils.executeRx(() -> {
                    shareSoftware(SHARE_MEDIA.FACEBOOK, activity, shareTitle, shareMsg, shareUrl);
                });
            }
        }
        clearData();
    }

    /**
     * 点击分享到游戏好友
     */
    public void shareToGameFriend(Activity activity) {
        // Opens the in-app friend invite dialog; unlike the other invite methods it neither reads
        // nor clears the builder.
        VoiceInviteFriendDialog dialog = new VoiceInviteFriendDialog(activity);
        dialog.show();
    }


    /**
     * Only clears the builder; no share is sent.
     */
    public void shareToFamily() {
        clearData();
    }


    public void shareToOther() {
        clearData();
    }


    /**
     * Returns false, so each invite method takes its web-link branch and the image-only branch is
     * not reached from them.
     */
    private boolean isFromSetting() {
        return false;
    }

    /**
     * 判断目标应用是否存在
     */
    private boolean filterAppExit(String channelValue) {
        boolean result;
        boolean install = ShareChannels.isShareTargetInstalled(MainApplication.getInstance(), channelValue);
        if (install) {
            result = true;
        } else {
            ToastUtils.showLong(MessageUtils.getString(R.string.share_error));
            Logger.d(TAG, "your phone hasn't install " + channelValue);
            result = false;
        }
        return result;
    }


    /**
     * Shares the fixed share_image_from_setting drawable, compressed by quality, through the
     * common listener.
     */
    private void shareSoftwareOnlyImage(SHARE_MEDIA type, Activity activity) {
        Utils.runSafely(() -> {
            UMImage image = new UMImage(activity.getApplicationContext(), R.drawable.share_image_from_setting);
            image.compressStyle = UMImage.CompressStyle.QUALITY;
            new ShareAction(activity).withMedia(image).setPlatform(type).setCallback(mUmShareListener).share();
        });
    }


    /**
     * Builds a web card with the logo from BuildConfig.APP_LOGO decoded as the thumbnail, the URL
     * as the link, and the title and message as text, then shares it with the common listener.
     */
    private void shareSoftware(SHARE_MEDIA type, Activity activity, String shareTitle, String shareMsg, String shareUrl) {
        Bitmap shareIcon = BitmapFactory.decodeResource(activity.getResources(), BuildConfig.APP_LOGO);
        UMImage image = new UMImage(activity.getApplicationContext(), shareIcon);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setDescription(shareMsg);
        web.setThumb(image);
        new ShareAction(activity).withMedia(web).setPlatform(type).setCallback(mUmShareListener).share();
        Logger.d(TAG, "shareToWeChat1");
    }

    /**
     * Shared by all the invite paths; only onResult reports, so an error or a cancel sends no
     * task.
     */
    private UMShareListener mUmShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.log("ShareToolKit", "share: onStart" + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.log("ShareToolKit", "share to " + platform + " success");
            // The type is read when the result arrives, so a later setType call by another share
            // changes what this result reports.
            String destType = TextUtils.equals(ShareMedia.getShareMedia().getType(), "invite") ? "invite" : "share_to_weixin_qq";
            shareSuccessReported(destType);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Logger.log("ShareToolKit", "error when share to " + platform.toString() + "info: " + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.log("ShareToolKit", "cancel when share to " + platform.toString());
        }
    };


    /**
     * 分享成功事件上报
     */
    private void shareSuccessReported(String destType) {
        // Passes the given kind to ApiManager.doTask; the callers pass "invite" or
        // "share_to_weixin_qq".
        ApiManager.doTask(destType, 1);
    }


    /**
     * Builds a deed image through the SharePoolManager provider for this app id and shares it on
     * the given platform. The bitmap is recycled once the share succeeds, fails or is cancelled,
     * and only success is reported.
     */
    public void shareVoiceDeedImage(Activity activity, VoiceDeedShareBean bean, SHARE_MEDIA shareMedia) {
        ShareMedia.getShareMedia().setType("share");
        Bitmap bitmap = SharePoolManager.getProvider(BuildConfig.APP_ID).buildVoiceDeedImage(activity, bean);
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity).setPlatform(shareMedia).withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i(TAG, "onResult: ");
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

    /**
     * Same flow as shareVoiceDeedImage, with the image built by buildSpyGameOverImage.
     */
    public void shareSpyGameOverImage(Activity activity, VoiceSAFBean bean, SHARE_MEDIA shareMedia) {
        ShareMedia.getShareMedia().setType("share");
        Bitmap bitmap = SharePoolManager.getProvider(BuildConfig.APP_ID).buildSpyGameOverImage(activity, bean);
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity).setPlatform(shareMedia).withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i(TAG, "onResult: ");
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

    /**
     * The caller's bitmap is recycled when the share succeeds, fails or is cancelled, so the
     * caller must not draw it afterwards.
     */
    public void shareOnlyImage(Activity activity, Bitmap bitmap, SHARE_MEDIA shareMedia) {
        ShareMedia.getShareMedia().setType("share");
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity).setPlatform(shareMedia).withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i(TAG, "onResult: ");
                releaseShareBitmap(bitmap);
                shareSuccessReported("share_to_weixin_qq");
                // This is the only share method here that posts ShareWeChatEvent on success,
                // letting subscribers react to the finished share.
                EventBus.getDefault().post(new ShareWeChatEvent());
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

    /**
     * Skips null so that a missing bitmap causes no exception; once recycled, the bitmap cannot be
     * drawn again.
     */
    private static void releaseShareBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Drops the singleton but leaves the static builder as it is; getInstance creates a new
     * instance on the next build or create.
     */
    public static void destroy() {
        shareTool = null;
    }


    /**
     * Nulls the static builder, so an invite method called without a new build call throws on
     * mBuilder.
     */
    private void clearData() {
        mBuilder = null;
    }
}
