/*
 * Runs a short-lived share screen. onCreate reads a serialized ShareBridgeData from the intent
 * extra "data", and dispatchShareData routes it by shareOrigin to a builder. Most builders fill
 * shareTitle, shareText and shareUrl and open a non-cancelable dialog that lists share targets;
 * image-only shares instead load a bitmap in an AsyncTask and show it in ShareImageDialog. Picking
 * a target stores the platform in the ShareMedia singleton, checks that the target app is
 * installed, asks for storage permission on some paths, and hands the three fields to a Umeng
 * ShareAction through shareWebToPlatform. shareListener records a task event on success and
 * finishes the activity in every callback except onStart. finish runs releaseResources, which
 * drops the dialog, cancels a running image task and unregisters from EventBus; two EventBus
 * events also close the screen.
 */
package com.quavonor.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytarex.support.ChannelUtils;
import cn.sytarex.support.ShareChannels;
import cn.cybemex.werewolfChina.R;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ThreadUtils;
import com.garteria.view.ScreenUtils;
import com.datasource.GlobalUserState;
import com.norvenex.transport.ApiPaths;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.net.URLEncoder;
import java.util.ArrayList;

import cybemex.project.FeatureFlags;
import cybemex.project.MainApplication;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.dialog.EnterLoadingDialog;
import cybemex.project.common.dialog.SytarexFriendDialog;
import cybemex.project.common.dialog.ShareDialog;
import cybemex.project.common.family.FamilyMemo;
import cybemex.project.common.share.ShareBridgeData;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.ShareDialogAdapter;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.Utils;
import cybemex.project.voice.cache.FileCache;
import cybemex.project.voice.dialog.ShareImageDialog;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.utils.HttpUtils;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

public class ShareUtilsActivity extends SafeActivity {
    private static final String LOG_TAG = "ShareUtilsActivity";
    /**
     * Created once by showShareDialog and reused. While it is non-null, later showShareDialog
     * calls do nothing, and releaseResources sets it back to null.
     */
    private ShareDialog shareDialog;
    /**
     * The dispatch builders set these three fields before showShareDialog, and shareWebToPlatform
     * reads them when a target is picked. The QQ path may shorten shareText in place.
     */
    private String shareText;
    private String shareTitle;
    private String shareUrl;
    /**
     * Kept so that releaseResources can cancel the image download if the activity finishes while
     * it is still running.
     */
    private AsyncTask<ShareBridgeData, Integer, Bitmap> shareTask;
    /**
     * Each showLoading call replaces this with a new dialog, so hideLoading dismisses only the
     * most recent one.
     */
    private EnterLoadingDialog loadingDialog;

    /**
     * The permission branches of the list click handler use this, and releaseResources sets it to
     * null when finish runs.
     */
    private RxPermissions rxPermissions;

    @Override
    protected void onActivityWindowInitFinish() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any list click can request a permission.
        rxPermissions = new RxPermissions(this);
        Utils.setWindowStatusBarColor(this, android.R.color.transparent);
        // Registration serves the two @Subscribe handlers at the end of the class.
        // releaseResources and onDestroy both unregister.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (null != intent) {
            try {
                // An extra of the wrong type throws ClassCastException, which the catch below
                // prints. The screen then stays open with no dialog.
                ShareBridgeData data = (ShareBridgeData) intent.getSerializableExtra("data");
                if (null != data) {
                    // A null shareOrigin makes the string switch throw NullPointerException, and
                    // the same catch absorbs it.
                    dispatchShareData(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchShareData(ShareBridgeData data) {
        // An unknown origin matches no case, so no dialog opens. "share_from_js" takes the same
        // path as "share_from_mini_game".
        switch (data.shareOrigin) {
            case "share_from_game":
                shareInvite(data);
                break;
            case "share_from_voice":
                shareFromVoice(data);
                break;
            case "share_from_setting":
                shareFromSetting(data);
                break;
            case "share_from_mini_game":
                shareFromMiniGame(data);
                break;
            case "share_only_image":
                shareOnlyImage(data);
                break;
            case "share_from_js":
                shareFromMiniGame(data);
                break;
            case "share_from_custom":
                shareFromCustom(data);
                break;
        }
    }

    /**
     * Returns false and posts a share_error toast through runOnUiThreadSafely when ShareChannels
     * reports the target app missing. The key names the target app rather than the list row, so
     * both WEIXIN rows check "share_through_weixin".
     */
    private boolean isShareAppAvailable(String shareItem) {
        boolean available = true;
        if (!ShareChannels.isShareTargetInstalled(this, shareItem)) {
            available = false;
            String msg = MessageUtils.getString(R.string.share_error);
            runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(msg));
        }
        return available;
    }

    /**
     * Builds an invite link for data.roomId. An empty userName returns before ShareMedia is
     * touched, so no dialog appears.
     */
    public void shareInvite(ShareBridgeData data) {
        if (TextUtils.isEmpty(data.userName)) {
            return;
        }
        // The "invite" type makes a successful share record the "invite" event instead of
        // "share_to_weixin_qq".
        ShareMedia.getShareMedia().setType("invite");
        StringBuilder builder = new StringBuilder();
        String inviter = data.userName;
        String password = data.password;
        try {
            // If encoding the inviter name or password fails, no link is built and no dialog is shown.
            inviter = URLEncoder.encode(inviter, "UTF-8");
            if (!TextUtils.isEmpty(password)) {
                password = URLEncoder.encode(password, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String path = FeatureFlags.isKuaiwan() ? "/invite_kuaiwan" : "/invite";
        // Example: roomId 123, userName "Tom Lee" and no password give the base URL +
        // "/invite?id=123&inviter=Tom+Lee&channel=" + the build channel. A password appends
        // "&password=" with its encoded value.
        builder.append(ApiPaths.getBaseUrl() + path + "?id=" + data.roomId + "&inviter=" + inviter + "&channel=" + ChannelUtils.getChannel(this));
        if (!TextUtils.isEmpty(data.password)) {
            builder.append("&password=" + password);
        }
        String[] shareMessages = MainApplication.getInstance().getResources().getStringArray(R.array.share_message_from_game);
        String[] titles = MainApplication.getInstance().getResources().getStringArray(R.array.share_game_title);
        // One random index picks both the title and the message, so share_message_from_game needs
        // at least as many entries as share_game_title. With 3 titles, Math.random()*2 rounds to
        // 0, 1 or 2.
        int rand = (int) Math.round(Math.random() * (titles.length - 1));
        String title = titles[rand];
        // Each message format takes the room id and a second argument. That argument is empty, or
        // a password clause built from the raw data.password.
        String msgFormat = String.format(shareMessages[rand], data.roomId, "");
        if (!TextUtils.isEmpty(data.password)) {
            msgFormat = String.format(shareMessages[rand], data.roomId, "密码为" + data.password + ",");
        }
        // A non-empty data.url replaces the built link entirely, but the message text is still the
        // room-based one.
        String url = TextUtils.isEmpty(data.url) ? builder.toString() : data.url;
        shareText = msgFormat;
        shareTitle = title;
        shareUrl = url;
        showShareDialog();
    }


    public void shareFromVoice(ShareBridgeData data) {

    }

    /**
     * Uses the same random pick as shareInvite, over share_title and share_message_from_setting.
     * The type "share" makes a successful share record "share_to_weixin_qq".
     */
    public void shareFromSetting(ShareBridgeData data) {
        ShareMedia.getShareMedia().setType("share");
        String[] shareMessages = MainApplication.getInstance().getResources().getStringArray(R.array.share_message_from_setting);
        String[] titles = MainApplication.getInstance().getResources().getStringArray(R.array.share_title);
        int rand = (int) Math.round(Math.random() * (titles.length - 1));
        String title = titles[rand];
        String msg = shareMessages[rand];
        String path = FeatureFlags.isKuaiwan() ? "/share_kuaiwan?channel=" : "/share?channel=";
        String url = ApiPaths.getBaseUrl() + path + ChannelUtils.getChannel(MainApplication.getInstance());
        shareText = msg;
        shareTitle = title;
        // A non-empty data.url overrides the channel link built above.
        shareUrl = !TextUtils.isEmpty(data.url) ? data.url : url;
        showShareDialog();

    }

    /**
     * An empty type falls back to "invite". The content is stored first, so it takes effect even
     * when the dialog is already open and showShareDialog does nothing.
     */
    public final void setShareContent(String title, String url, String text, String type) {
        if (TextUtils.isEmpty(type)) {
            ShareMedia.getShareMedia().setType("invite");
        } else {
            ShareMedia.getShareMedia().setType(type);
        }
        this.shareText = text;
        this.shareTitle = title;
        this.shareUrl = url;
        showShareDialog();
    }

    public void shareFromMiniGame(ShareBridgeData data) {
        String title = data.title;
        String url = data.url;
        String text = data.message;
        // Passes "invite" explicitly, so the empty-type fallback in setShareContent is not used
        // here.
        setShareContent(title, url, text, "invite");
    }

    public void shareFromCustom(ShareBridgeData data) {
        // Copies title, message and url exactly as given, with no fallback link, and uses type
        // "invite".
        ShareMedia.getShareMedia().setType("invite");
        shareText = data.message;
        shareTitle = data.title;
        shareUrl = data.url;
        showShareDialog();
    }

    /**
     * Every callback except onStart calls finish, so the activity closes after one share attempt
     * whatever the outcome.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.info(LOG_TAG, "share-->onStart" + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.info(LOG_TAG, "share-->success" + platform);
            String shareEventName = "share_to_weixin_qq";
            String shareMedia = ShareMedia.getShareMedia().getType();
            if (TextUtils.equals(shareMedia, "invite")) {
                shareEventName = "invite";
            }
            // The QQ branch in buildShareView records its event as soon as it starts the share.
            // Skipping QQ here keeps one record per QQ share.
            if (SHARE_MEDIA.QQ != platform) {
                recordShareEvent(shareEventName);
            }
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.info(LOG_TAG, "share-->cancel");
            finish();
        }
    };

    /**
     * The suppression covers the anonymous AsyncTask that holds the activity. releaseResources
     * cancels it on finish, and a cancelled AsyncTask does not call onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public void shareOnlyImage(ShareBridgeData shareData) {
        shareTask = new AsyncTask<ShareBridgeData, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(ShareBridgeData... params) {
                ShareBridgeData pars = params[0];

                // if shareData is not equal null
                if (shareData != null) {
                    // The cache is keyed by pars.url. A miss falls back to an HTTP GET, and its
                    // bytes are saved under the same key.
                    byte[] data = FileCache.getInstance().loadFile(pars.url);
                    if (data == null) {
                        data = HttpUtils.doGet(pars.url);
                        FileCache.getInstance().saveFile(pars.url, data);
                    }

                    if (data != null) {
                        // decodeByteArray returns null for bytes that are not a decodable image,
                        // which ends in dismissAndFinish just like a failed download.
                        Bitmap shareImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Logger.debug(LOG_TAG, "bitmap size: " + (shareImage != null ? shareImage.getByteCount() : 0));

                        return shareImage;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected void showBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    // The loading dialog is hidden here only on success. On failure, finish calls
                    // releaseResources, which hides it.
                    hideLoading();
                    new ShareImageDialog(ShareUtilsActivity.this, bitmap).show();
                } else {
                    dismissAndFinish();
                }
            }
        };

        // Shown before execute so that the loading dialog covers the whole load and decode.
        showLoading();
        Logger.debug(LOG_TAG, "bitmap: shareOnlyImage");
        shareTask.execute(shareData);
    }


    private View buildShareView() {
        // Builds three rows (WEIXIN, WEIXIN_CIRCLE, QQ). The click handler maps the clicked row's
        // string resource id to a platform.
        ArrayList<Integer> shareList = new ArrayList<>();
        ArrayList<Integer> shareIconList = new ArrayList<>();

        // shareList and shareIconList are parallel: index i of each describes the same row, so
        // both must be filled in the same order.
        shareList.add(R.string.share_we_chat);
        shareList.add(R.string.share_moments);
        shareList.add(R.string.share_qq);

        shareIconList.add(R.mipmap.share_through_weixin);
        shareIconList.add(R.mipmap.share_through_moments);
        shareIconList.add(R.mipmap.share_through_qq);

        ListView shareContentView = new ListView(this);

        shareContentView.setSelector(android.R.color.transparent);
        shareContentView.addFooterView(new View(this));
        shareContentView.setFooterDividersEnabled(true);
        shareContentView.setVerticalScrollBarEnabled(false);
        shareContentView.setDividerHeight(0);

        ShareDialogAdapter adapter = new ShareDialogAdapter(this, shareList, shareIconList);
        shareContentView.setAdapter(adapter);
        shareContentView.setOnItemClickListener((parent, view, position, id) -> {
            // The row's item is cast to int and compared with R.string ids to pick the branch.
            int item = (int) adapter.getItem(position);
            if (item == R.string.share_we_chat) {
                // The media type is stored before the install check, so it is set even when the
                // app is missing and nothing is shared.
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
                if (isShareAppAvailable("share_through_weixin")) {
                    ThreadUtils.executeRx(() -> shareWebToPlatform(SHARE_MEDIA.WEIXIN));
                }
            } else if (item == R.string.share_moments) {
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
                if (isShareAppAvailable("share_through_weixin")) {
                    ThreadUtils.executeRx(() -> shareWebToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE));
                }
            } else if (item == R.string.share_qq) {
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
                if (isShareAppAvailable("share_through_qq")) {
                    // Storage permission is requested before sharing to QQ. A denial shows
                    // permission_read_store_error and shares nothing, and the empty onError
                    // ignores request errors.
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onBackpressureBuffer(500L)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<Object>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    onPermissionResult((Boolean) o);
                                }

                                public void onPermissionResult(Boolean result) {
                                    if (result) {
                                        // shorten long descriptions before sharing to QQ
                                        if (!TextUtils.isEmpty(shareText) && shareText.length() > 60) {
                                            String shortText = shareText.substring(0, 57);
                                            shareText = shortText + "...";
                                        }
                                        // The share starts on the main-thread observer. The dialog
                                        // is then dismissed and the event recorded before the
                                        // share result arrives.
                                        shareWebToPlatform(SHARE_MEDIA.QQ);
                                        if (shareDialog != null && shareDialog.isShowing()) {
                                            shareDialog.dismiss();
                                        }
                                        String shareEventName = "share_to_weixin_qq";
                                        String shareMedia = ShareMedia.getShareMedia().getType();
                                        if (TextUtils.equals(shareMedia, "invite")) {
                                            shareEventName = "invite";
                                        }
                                        recordShareEvent(shareEventName);
                                    } else {
                                        Toast.makeText(ShareUtilsActivity.this, R.string.permission_read_store_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            } else if (item == R.string.share_sytarex) {
                // Opens SytarexFriendDialog and closes the share dialog, without calling finish
                // here.
                new SytarexFriendDialog(ShareUtilsActivity.this).show();
                dismissShareDialog();
            } else if (item == R.string.share_facebook) {
                // Unlike the WEIXIN and QQ rows, the media type is set only after the install
                // check passes, and the dialog is dismissed before the share starts.
                if (isShareAppAvailable("share_through_facebook")) {
                    ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
                    dismissShareDialog();
                    ThreadUtils.executeRx(() -> shareWebToPlatform(SHARE_MEDIA.FACEBOOK));
                }
            } else if (item == R.string.share_line) {
                if (isShareAppAvailable("share_through_line")) {
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onBackpressureBuffer(500L)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<Object>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    onPermissionResult((Boolean) o);
                                }

                                public void onPermissionResult(Boolean result) {
                                    if (result) {
                                        // For LINE, the media type is set only after permission is
                                        // granted.
                                        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
                                        dismissShareDialog();
                                        ThreadUtils.executeRx(() -> shareWebToPlatform(SHARE_MEDIA.LINE));
                                    } else {
                                        Toast.makeText(ShareUtilsActivity.this, R.string.permission_read_store_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            } else if (item == R.string.string_sytarex_into_family) {
                // Sends the current room id and password from GlobalUserState together with
                // FamilyMemo.iMemo.getFamilyLcId(). The call is wrapped in Utils.runSafely.
                Utils.runSafely(() -> LeanCloudChatHelper.SendSytarexToConversationForFamily(
                        GlobalUserState.getGlobalState().getCurRoomId(),
                        GlobalUserState.getGlobalState().getPassword(),
                        FamilyMemo.iMemo.getFamilyLcId()));
            }
        });
        shareContentView.setPadding(ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F));
        return shareContentView;
    }


    /**
     * The first call builds the dialog with the target list and a black title. Repeated calls do
     * nothing until releaseResources clears the field.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            String title = getString(R.string.title_share);
            shareDialog.addContentView(buildShareView());
            View titleView = LayoutInflater.from(this).inflate(R.layout.layout_game_dialog_title, null);
            TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialog_title);
            dialogTitle.setText(title);
            dialogTitle.setTextColor(getResources().getColor(android.R.color.black));
            shareDialog.addTitleView(titleView);
            // The dismiss runnable ends the activity through dismissAndFinish. Cancel by back key
            // and by outside touch are both turned off below.
            shareDialog.setDismissRunnable(() -> {
                dismissAndFinish();
            });
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();
        }
    }

    private void dismissShareDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * Closes the share dialog, then finishes. releaseResources, reached through finish, also
     * dismisses the dialog if it is still showing.
     */
    private void dismissAndFinish() {
        dismissShareDialog();
        finish();
    }

    /**
     * Builds a UMWeb from shareUrl, shareTitle and shareText, with ic_share_icon as the thumbnail.
     * It shares to the platform passed as wechat and reports the result to shareListener, so the
     * three fields must be set first.
     */
    private void shareWebToPlatform(SHARE_MEDIA wechat) {
        UMImage image = new UMImage(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share_icon));
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(shareText);
        new ShareAction(this).withMedia(web).setPlatform(wechat).setCallback(shareListener).share();
    }

    private void recordShareEvent(String event) {
        // Reports the event name with a count of 1 through ApiManager.doTask.
        ApiManager.doTask(event, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that the share SDK can deliver its callbacks after the
        // target app returns.
        UMShareAPI.get(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public void finish() {
        releaseResources();
        super.finish();
    }

    private void showLoading() {
        loadingDialog = new EnterLoadingDialog(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Releases, in order: permissions, share dialog, running image task, loading dialog, then
     * EventBus. An exception while cancelling the task is logged and does not stop the remaining
     * steps.
     */
    private void releaseResources() {
        if (rxPermissions != null) {
            rxPermissions = null;
        }

        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }

        try {
            // Only a RUNNING task is cancelled. cancel(true) may interrupt the thread running the
            // download.
            if (shareTask != null && shareTask.getStatus() == AsyncTask.Status.RUNNING) {
                shareTask.cancel(true);
            }
        } catch (Exception e) {
            Logger.debug(LOG_TAG, e.getMessage());
        }

        hideLoading();

        RxHelper.register(this);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Both handlers run on the main thread and close the share screen when a
     * FinishConversationEvent or VoiceEvents.CloseEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishConversationEvent(FinishConversationEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomEvent(VoiceEvents.CloseEvent event) {
        finish();
    }
}
