/*
 * Offers channels for sharing an image of the room deed. Each channel checks that its app is
 * installed, then passes the deed data to ShareToolKit on the main thread. The QQ and Line paths
 * first request write access to external storage through RxPermissions, which exists only when the
 * dialog was built with an Activity. Without an Activity those two buttons do nothing, and the
 * other channels log instead of sharing. Only the cancel button closes the dialog, and it also
 * sends out a close event. Overseas builds hide the Facebook and Line options.
 */
package cybemex.project.voice.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import cybemex.project.voice.model.VoiceDeedShareBean;
import cybemex.project.voice.share.ShareToolKit;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 语音房厅规的分享页面
 */

public class VoiceDeedShareDialog extends SafeDialog implements Destroyable {

    private View llShareToWechat;
    private View llShareToMoments;
    private View llShareToQQ;
    private View llShareToFaceBook;
    private View llShareToLine;
    private View btnCancel;
    private RxPermissions permissions;

    private Context mContext;
    /**
     * Data for the shared image. It is read only when a share runs, at click time.
     */
    private VoiceDeedShareBean bean;

    public VoiceDeedShareDialog(@NonNull Context context, VoiceDeedShareBean bean) {
        this(context, R.style.radius_dialog);
        // Assigned after the delegated constructor has already run init. This works only because
        // init never reads bean.
        this.bean = bean;
    }

    public VoiceDeedShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }

    @Override
    protected void release() {
    }

    private void init() {
        // Back presses and outside taps are ignored, so cancel is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initWindow();
        initData();
        initListener();
    }

    private void initView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_voice_deed_share, null);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        setContentView(v);

        llShareToWechat = v.findViewById(R.id.ll_share_to_wechat);
        llShareToMoments = v.findViewById(R.id.ll_share_to_moments);
        llShareToQQ = v.findViewById(R.id.ll_share_to_qq);
        llShareToFaceBook = v.findViewById(R.id.ll_share_to_facebook);
        llShareToLine = v.findViewById(R.id.ll_share_to_line);
        btnCancel = v.findViewById(R.id.btn_cancel);
    }

    private void initWindow() {
        int standardWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        //一些手机屏幕的适配需要控制窗口的尺寸
        int mininum = (int) (0.25f * ScreenUtils.getShortSide());
        // Uses the same width rule as the other voice dialogs: 360dp if that leaves over a quarter
        // of the short side spare, otherwise 95% of it. Gravity is left unchanged here. Example: a
        // 1440px short side at density 3 gives standard 1080, remain 360 and minimum 360; 360 is
        // not greater, so the width is 1368px.
        int remain = ScreenUtils.getShortSide() - standardWidth;
        if (remain > mininum) {
            lp.width = standardWidth;
        } else {
            lp.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        getWindow().setAttributes(lp);
    }

    private void initData() {
        // Permission requests need an Activity. With any other Context the toast shows at
        // construction and permissions stays null.
        if (mContext instanceof Activity) {
            permissions = new RxPermissions((Activity) mContext);
        } else {
            ToastUtils.showLong(R.string.permission_read_store_error);
        }
    }

    private void initListener() {
        llShareToWechat.setOnClickListener((v) -> shareToWechat());
        llShareToMoments.setOnClickListener((v) -> shareToMoments());
        llShareToQQ.setOnClickListener((v) -> shareToQQ());
        llShareToFaceBook.setOnClickListener((v) -> shareToFaceBook());
        llShareToLine.setOnClickListener((v) -> shareToLine());

        // Facebook and Line are hidden in overseas builds, though their listeners are still
        // attached.
        if (FeatureFlags.isOverseasBuild()) {
            llShareToFaceBook.setVisibility(View.GONE);
            llShareToLine.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener((v) -> {
            dismiss();
            // A new CloseEvent is passed to RxHelper.cancel, and another is posted on the default
            // EventBus.
            RxHelper.cancel(new VoiceEvents.CloseEvent());
            EventBus.getDefault().post(new VoiceEvents.CloseEvent());
        });
    }

    private void shareToWechat() {
        // The global share type is recorded before the install check, so it changes even when the
        // app is missing and the share is refused.
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_weixin")) {
            ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.WEIXIN));
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    private void shareToMoments() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
        // Moments is gated by the same install key as the WEIXIN chat share.
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_weixin")) {
            ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.WEIXIN_CIRCLE));
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    private void shareToQQ() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_qq")) {
            if (permissions != null) {
                // Write-storage permission is requested before sharing. If permissions is null
                // because the Context is not an Activity, the tap does nothing.
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Boolean flag) -> {
                            if (flag) {
                                // The callback already runs on the main thread through observeOn,
                                // so doShare is called directly. The success report follows at
                                // once, without waiting for any share result.
                                doShare(SHARE_MEDIA.QQ);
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

    private void shareToFaceBook() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_facebook")) {
            ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.FACEBOOK));
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    private void shareToLine() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_line")) {
            if (permissions != null) {
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Boolean flag) -> {
                            if (flag) {
                                // Unlike the QQ path, the Line path posts doShare through
                                // executeRxOnMain and reports nothing.
                                ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.LINE));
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
     * ShareToolKit needs an Activity; with any other Context the share is skipped and a debug line
     * is logged.
     */
    private void doShare(SHARE_MEDIA media) {
        if (mContext instanceof Activity) {
            ShareToolKit.create().shareVoiceDeedImage((Activity) mContext, bean, media);
        } else {
            Logger.d("VoiceDeedShareDialog", "share need a Activity not a Context!!!");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void destroy() {
    }
}
