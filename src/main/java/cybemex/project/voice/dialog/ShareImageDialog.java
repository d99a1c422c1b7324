/*
 * Offers a fixed bitmap for sharing to WeChat, Moments, QQ, Facebook or Line. Each share button
 * first records the target media type on a shared ShareMedia object. It then checks that the
 * target app is installed before handing the bitmap and an Activity to ShareToolKit. QQ and Line
 * first request external-storage write permission through RxPermissions, which exists only when
 * the context is an Activity. Cancel closes the dialog and also broadcasts a close event.
 */
package cybemex.project.voice.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.sytarex.support.ShareChannels;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ThreadUtils;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cybemex.project.FeatureFlags;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.ShareTools;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.share.ShareToolKit;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 仅仅分享单张图片
 */
public class ShareImageDialog extends SafeDialog implements Destroyable {

    private Context mContext;
    private RxPermissions permissions;
    /**
     * Read only when a share actually runs, so it can be assigned after the chained constructor
     * has finished init.
     */
    private Bitmap bitmap;

    private View llShareToWechat;
    private View llShareToMoments;
    private View llShareToQQ;
    private View llShareToFaceBook;
    private View llShareToLine;
    private View btnCancel;

    /**
     * The bitmap is stored after this() returns, so init runs before the field is set; nothing in
     * init reads it.
     */
    public ShareImageDialog(@NonNull Context context, Bitmap bitmap) {
        this(context, R.style.radius_dialog);
        this.bitmap = bitmap;
    }

    public ShareImageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        // Back presses and outside touches do not close it, which leaves the cancel button as the
        // visible way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initWindow();
        initData();
        initListener();
    }

    private void initView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_only_image_share, null);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        setContentView(root);
        llShareToWechat = root.findViewById(R.id.ll_share_to_wechat);
        llShareToMoments = root.findViewById(R.id.ll_share_to_moments);
        llShareToQQ = root.findViewById(R.id.ll_share_to_qq);
        llShareToFaceBook = root.findViewById(R.id.ll_share_to_facebook);
        llShareToLine = root.findViewById(R.id.ll_share_to_line);
        btnCancel = root.findViewById(R.id.btn_cancel);
    }

    private void initWindow() {
        int maxWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float percent = 0.25f;//占比
        int border = (int) (percent * ScreenUtils.getShortSide());
        if (ScreenUtils.getShortSide() - maxWidth > border) {//两边差距大于最小间距时
            params.width = maxWidth;
        } else {
            params.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        getWindow().setAttributes(params);

    }

    private void initData() {
        // RxPermissions is built only from an Activity. With any other context the field stays
        // null and the QQ and Line buttons do nothing after the install check passes.
        if (mContext instanceof Activity) {
            permissions = new RxPermissions((Activity) mContext);
        } else {
            ToastUtils.showLong(R.string.permission_read_store_error);
        }
    }

    private void initListener() {
        llShareToWechat.setOnClickListener((v) -> {
            shareToWechat();
        });
        llShareToMoments.setOnClickListener((v) -> {
            shareToMoments();
        });
        llShareToQQ.setOnClickListener((v) -> {
            shareToQQ();
        });
        llShareToFaceBook.setOnClickListener((v) -> {
            shareToFaceBook();
        });
        llShareToLine.setOnClickListener((v) -> {
            shareToLine();
        });
        // With the overseas flag set, the Facebook and Line entries are hidden, but their
        // listeners stay attached.
        if (FeatureFlags.isOverseasShareDisabled()) {
            llShareToFaceBook.setVisibility(View.GONE);
            llShareToLine.setVisibility(View.GONE);
        }
        // After dismissing, the close event is both cancelled through RxHelper and posted on the
        // default EventBus, so other screens listening for it are told to close.
        btnCancel.setOnClickListener((v) -> {
            dismiss();
            RxHelper.cancel(new VoiceEvents.CloseEvent());
            EventBus.getDefault().post(new VoiceEvents.CloseEvent());
        });
    }

    /**
     * 分享到微信好友
     */
    private void shareToWechat() {
        // The media type is recorded on the shared ShareMedia object before the install check, so
        // it changes even when the share is refused.
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_weixin")) {
            // The share is posted to the main thread through ThreadUtils rather than run inline
            // from the click.
            ThreadUtils.executeRxOnMain(() -> {
                doShare(SHARE_MEDIA.WEIXIN);
            });
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToMoments() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_weixin")) {
            ThreadUtils.executeRxOnMain(() -> {
                doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            });
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_qq")) {
            // Storage permission is requested before a QQ share. A denial shows a toast, and a
            // null permissions object skips the whole step.
            if (permissions != null) {
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                doShare(SHARE_MEDIA.QQ);
                                // The success report is sent right after doShare returns, under
                                // the key share_to_weixin_qq, not after the share completes.
                                ShareTools.shareSuccessReported("share_to_weixin_qq");
                            } else {
                                ToastUtils.showLong(R.string.permission_read_store_error);
                            }
                        });
            }
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    /**
     * 分享到FaceBook
     */
    private void shareToFaceBook() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_facebook")) {
            ThreadUtils.executeRxOnMain(() -> {
                doShare(SHARE_MEDIA.FACEBOOK);
            });
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    /**
     * 分享到Line
     */
    private void shareToLine() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_line")) {
            if (permissions != null) {
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                // Unlike QQ, a granted Line share is posted again to the main
                                // thread and sends no success report.
                                ThreadUtils.executeRxOnMain(() -> {
                                    doShare(SHARE_MEDIA.LINE);
                                });
                            } else {
                                ToastUtils.showLong(R.string.permission_read_store_error);
                            }
                        });
            }
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    /**
     * Sharing needs a real Activity. Any other context only logs a debug line and shares nothing.
     */
    private void doShare(SHARE_MEDIA type) {
        if (mContext instanceof Activity) {
            ShareToolKit.create().shareOnlyImage((Activity) mContext, bitmap, type);
        } else {
            Logger.d("ShareImageDialog", "share need a Activity not a Context!!!");
        }
    }

    @Override
    protected void release() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
