/*
 * Shows a share sheet for a voice room or a deed card and sends the chosen link to a social
 * platform through the Umeng share SDK. onCreate reads the launching intent and routes it: a deed
 * bean opens the deed dialog, and a ShareBridgeData is dispatched on its origin string to a
 * builder that fills the shareMessage, shareTitle and shareUrl fields and then opens the list
 * dialog. A tap on a list row checks that the target app is installed, may request storage
 * permission, and then calls shareToPlatform, which reads those three fields. The Umeng listener
 * and EventBus close events end the activity, and finish always releases the permission helper and
 * the dialog first.
 */
package com.quavonor.share;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.sytarex.support.ShareChannels;
import cn.cybemex.werewolfChina.R;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ThreadUtils;
import com.garteria.ToastUtils;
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

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.family.FamilyMemo;
import cybemex.project.common.share.ShareBridgeData;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.ShareDialogAdapter;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.Utils;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.dialog.VoiceDeedShareDialog;
import cybemex.project.voice.dialog.VoiceInviteFriendDialog;
import cybemex.project.voice.dialog.VoiceShareDialog;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.model.VoiceDeedShareBean;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Runs as a carrier for share dialogs. Its three share fields are written by the share builders
 * and read later, when the user taps a platform row.
 */
public class VoiceShareActivity extends SafeActivity {


    private static final String TAG = "ShareUtilsActivity";
    /**
     * Set in onCreate and nulled by releaseResources, so a row tap that needs permission must
     * happen before finish.
     */
    private RxPermissions rxPermissions;

    private VoiceShareDialog shareDialog;
    /**
     * These start as empty strings so that shareToPlatform never reads null. They are replaced by
     * shareFromVoice or shareFromCustom. The QQ path may shorten shareMessage in place.
     */
    private String shareMessage = "";
    private String shareTitle = "";
    private String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(this);

        Utils.setWindowStatusBarColor(this, android.R.color.transparent);

        // Registration happens before the intent checks, so close events still finish the activity
        // even when the intent carries nothing usable and no dialog is shown.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();


        if (intent == null) {
            return;
        }
        // A wrong extra type, such as a non-bean under "deed", raises ClassCastException. So does
        // a null shareOrigin inside dispatch. Both end up in this catch, and the activity then
        // shows no dialog.
        try {
            boolean isDeed = intent.getBooleanExtra("is_from_deed", false);
            if (isDeed) {
                VoiceDeedShareBean serializable = (VoiceDeedShareBean) intent.getSerializableExtra("deed");
                if (serializable != null) {
                    showDeedShareDialog(serializable);
                }
            } else {
                ShareBridgeData shareData = (ShareBridgeData) intent.getSerializableExtra("data");
                if (shareData != null) {
                    dispatchShareData(shareData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches on the origin string. An origin with no matching case does nothing. "share_from_js"
     * reuses the mini-game builder. Only the voice and custom builders currently fill the fields
     * and open the dialog.
     */
    private void dispatchShareData(ShareBridgeData shareData) {
        switch (shareData.shareOrigin) {
            case "share_from_game":
                shareFromGame(shareData);
                break;
            case "share_from_voice":
                shareFromVoice(shareData);
                break;
            case "share_from_mini_game":
                shareFromMiniGame(shareData);
                break;
            case "share_from_setting":
                shareFromSetting(shareData);
                break;
            case "share_from_custom":
                shareFromCustom(shareData);
                break;
            case "share_from_js":
                shareFromMiniGame(shareData);
                break;
        }
    }

    /**
     * Takes a channel key such as "share_through_qq". On failure it posts the share_error toast
     * through runOnUiThreadSafely, so it can be called off the UI thread. The caller then skips
     * the share.
     */
    private boolean checkShareAvailable(String channelId) {

        if (ShareChannels.isShareTargetInstalled(this, channelId)) {
            return true;
        } else {
            runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.share_error)));

            return false;
        }
    }

    public void shareFromGame(ShareBridgeData data) {

    }

    /**
     * Builds the invite text for the current voice room from the bridge data and the room config,
     * stores the result in the fields, and shows the dialog.
     */
    public void shareFromVoice(ShareBridgeData data) {
        ShareMedia.getShareMedia().setType("invite");

        String shareMessage;
        String shareTitle;
        String shareUrl;

        // TextUtils.isEmpty treats null as empty. Example: roomId "123" with password "ab" gives
        // "<base>/share_audio/?roomid=123&type=audio&password=ab". A null password is formatted as
        // the text "null".
        if (TextUtils.isEmpty(data.url)) {
            shareUrl = String.format(ApiPaths.getBaseUrl() + "/share_audio/?roomid=%s&type=audio&password=%s", data.roomId, data.password);
        } else {
            shareUrl = data.url;
        }

        // A null or empty password leaves this part of the message blank. Otherwise the str_psw
        // template wraps the password.
        String password = TextUtils.isEmpty(data.password) ? "" : MessageUtils.getString(R.string.str_psw, data.password);

        shareMessage = MessageUtils.getString(R.string.share_message_from_voice_wolf, data.roomId, password, data.userName);

        String roomType = VoiceRoomConfig.getRoomType();

        // "undercover" rooms get the spy title and a spy message without the user name. Other
        // non-empty types use the configured room title. When the type is null or empty, that same
        // null or empty value becomes the title.
        if (!TextUtils.isEmpty(roomType)) {
            if (TextUtils.equals("undercover", roomType)) {
                shareTitle = MessageUtils.getString(R.string.share_title_voice_wolf_spy);
                shareMessage = MessageUtils.getString(R.string.share_message_from_voice_wolf_spy, data.roomId, password);
            } else {
                shareTitle = VoiceRoomConfig.getRoomTitle();
            }
        } else {
            shareTitle = roomType;
        }

        // These local variables shadow the fields. This copy is what makes the values visible to
        // shareToPlatform.
        this.shareMessage = shareMessage;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;

        showShareDialog();
    }


    public void shareFromSetting(ShareBridgeData data) {


    }


    public void shareFromMiniGame(ShareBridgeData data) {


    }

    public void showDeedShareDialog(VoiceDeedShareBean shareBean) {
        new VoiceDeedShareDialog(this, shareBean).show();
    }

    /**
     * Copies the caller's message, title and url unchanged, so any of them may be null here.
     */
    public void shareFromCustom(ShareBridgeData data) {
        ShareMedia.getShareMedia().setType("invite");
        this.shareMessage = data.message;
        this.shareTitle = data.title;
        this.shareUrl = data.url;
        showShareDialog();
    }

    /**
     * Wraps shareUrl as a web card with shareTitle, shareMessage and the bundled share icon as the
     * thumbnail. The outcome arrives asynchronously in shareListener.
     */
    private void shareToPlatform(SHARE_MEDIA mediaType) {
        UMImage image = new UMImage(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share_icon));
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(shareMessage);
        new ShareAction(VoiceShareActivity.this)
                .withMedia(web)
                .setPlatform(mediaType)
                .setCallback(shareListener).share();
    }

    /**
     * Builds the platform list. mShareItems holds label resource ids and mShareItemIcons holds the
     * matching icons. They must be appended in pairs so that index i of one matches index i of the
     * other.
     */
    private View buildShareView() {

        List<Integer> mShareItems = new ArrayList<Integer>();
        List<Integer> mShareItemIcons = new ArrayList<Integer>();

        mShareItems.add(R.string.share_we_chat);
        mShareItems.add(R.string.share_moments);
        mShareItems.add(R.string.share_qq);

        mShareItemIcons.add(R.mipmap.share_through_weixin);
        mShareItemIcons.add(R.mipmap.share_through_moments);
        mShareItemIcons.add(R.mipmap.share_through_qq);

        // The in-app friend invite row is added only for a user who is in a game and is not a
        // tourist.
        if (GlobalUserState.getGlobalState().isGaming() && !GlobalUserState.getGlobalState().isTourist()) {
            mShareItems.add(R.string.share_sytarex);
            mShareItemIcons.add(R.mipmap.invite_icon_friends);
        }

        // The family row appears only after the user has joined a family.
        if (FamilyMemo.iMemo.isHasJoinFamily()) {
            mShareItems.add(R.string.string_sytarex_into_family);
            mShareItemIcons.add(R.mipmap.ico_family_smaller);
        }

        ListView listView = new ListView(this);
        listView.setSelector(android.R.color.transparent);
        // An empty footer combined with footer dividers draws a divider below the last real row.
        listView.addFooterView(new View(this));
        listView.setFooterDividersEnabled(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        ShareDialogAdapter adapter = new ShareDialogAdapter(this, mShareItems, mShareItemIcons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter item is the label resource id, and the branches below compare it against
            // the same ids that were added above.
            int shareId = (int) adapter.getItem(position);

            if (shareId == R.string.share_we_chat) {
                //微信好友
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
                // The media type is recorded before the install check. WeChat friends and Moments
                // both need the same WeChat channel.
                if (checkShareAvailable("share_through_weixin")) {
                    ThreadUtils.executeRx(() -> {
                        shareToPlatform(SHARE_MEDIA.WEIXIN);
                    });
                }
            } else if (shareId == R.string.share_moments) {
                //微信朋友圈
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
                if (checkShareAvailable("share_through_weixin")) {
                    ThreadUtils.executeRx(() -> {
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    });
                }
            } else if (shareId == R.string.share_qq) {

                // QQ first asks for WRITE_EXTERNAL_STORAGE. The share runs only when onNext
                // reports the permission as granted.
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
                if (checkShareAvailable("share_through_qq")) {
                    //QQ好友
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onBackpressureBuffer(500L)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    handlePermission((Boolean) o);
                                }

                                public void handlePermission(Boolean granted) {
                                    if (granted) {
                                        if (!TextUtils.isEmpty(shareMessage)) {
                                            // Limits QQ text to 60 characters. For example, a
                                            // 75-character message keeps its first 57 characters
                                            // and gains "...", for 60 in total. The field itself
                                            // is overwritten, so later shares in this activity use
                                            // the shortened text.
                                            if (shareMessage.length() > 60) {
                                                String head = shareMessage.substring(0, 57);
                                                shareMessage = head + "...";
                                            }
                                        }
                                        //加入QQ的文案限制
                                        shareToPlatform(SHARE_MEDIA.QQ);
                                        // Unlike the WeChat rows, the QQ path closes the dialog
                                        // and reports the task as soon as the share starts,
                                        // without waiting for shareListener.
                                        if (shareDialog != null && shareDialog.isShowing()) {
                                            shareDialog.dismiss();
                                        }
                                        String type = ShareMedia.getShareMedia().getType();

                                        // Any recorded type other than "invite" is reported as the
                                        // generic share_to_weixin_qq task.
                                        String action = TextUtils.equals(type, "invite") ? "invite" : "share_to_weixin_qq";
                                        reportShareResult(action);
                                    } else {
                                        ToastUtils.showLong(R.string.permission_read_store_error);
                                    }
                                }
                            });
                }
            } else if (shareId == R.string.share_sytarex) {
                //INTVIU好友
                VoiceInviteFriendDialog voiceInviteFriendDialog = new VoiceInviteFriendDialog(this);
                // This branch opens the in-app friend picker and closes the share sheet without
                // finishing the activity.
                voiceInviteFriendDialog.show();
                dismissShareDialog();
            } else if (shareId == R.string.share_facebook) {
                // The Facebook and Line branches match only if those labels are in the list.
                // buildShareView never adds them.
                if (checkShareAvailable("share_through_facebook")) {
                    //facebook
                    ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
                    dismissShareDialog();
                    ThreadUtils.executeRx(() -> {
                        shareToPlatform(SHARE_MEDIA.FACEBOOK);
                    });
                }
            } else if (shareId == R.string.share_line) {
                if (checkShareAvailable("share_through_line")) {
                    // line
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onBackpressureBuffer(500L)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    handlePermission((Boolean) o);
                                }

                                public void handlePermission(Boolean granted) {
                                    if (granted) {
                                        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
                                        dismissShareDialog();
                                        ThreadUtils.executeRx(() -> {
                                            shareToPlatform(SHARE_MEDIA.LINE);
                                        });
                                    } else {
                                        ToastUtils.showLong(R.string.permission_read_store_error);
                                    }
                                }
                            });
                }
            } else if (shareId == R.string.string_sytarex_into_family) {
                // 分享房间到family
                Utils.runSafely(() -> {
                    // Sends the current room id and password from the global state to the family's
                    // chat conversation. Utils.runSafely wraps the call.
                    LeanCloudChatHelper.SendSytarexToConversationForFamily(GlobalUserState.getGlobalState().getCurRoomId(),
                            GlobalUserState.getGlobalState().getPassword(), FamilyMemo.iMemo.getFamilyLcId());
                });
            }
        });
        listView.setPadding(ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F));
        return listView;
    }

    /**
     * Builds the dialog only once. A second call while shareDialog is non-null does nothing, even
     * if the fields have changed since. Because the dialog cannot be cancelled, its single button
     * is the way to close it and finish.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new VoiceShareDialog(this);
            shareDialog.changeContentView(buildShareView());
            shareDialog.setOnlyButtonListener(v -> {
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
     * Dismisses the dialog before finish. The overridden finish then releases the dialog and
     * clears it.
     */
    private void dismissAndFinish() {
        dismissShareDialog();
        finish();
    }


    /**
     * Reports one completion of the named task, either "invite" or "share_to_weixin_qq", through
     * ApiManager.
     */
    private void reportShareResult(String doTaskName) {

        ApiManager.doTask(doTaskName, 1);

    }


    /**
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.debug(TAG, "share-->onStart" + platform);
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.debug(TAG, "share-->success" + platform);
            String action = TextUtils.equals(ShareMedia.getShareMedia().getType(), "invite") ? "invite" : "share_to_weixin_qq";
            reportShareResult(action);
            finish();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            finish();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.debug(TAG, "share-->cancel");
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Hands the result to the Umeng SDK so that it can deliver the platform callback to
            // shareListener. Any exception is logged and not rethrown.
            UMShareAPI.get(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.error("error", "error:" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // finish has usually unregistered already through releaseResources, so this covers a
        // destroy that does not go through finish.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }


    @Override
    public void finish() {
        // Releases resources before the framework finish. Every close path goes through this: the
        // dialog button, the share callbacks and the events.
        releaseResources();
        super.finish();
    }

    private void releaseResources() {
        // Nulling rxPermissions means any later permission request made from a list row would
        // fail.
        if (rxPermissions != null) {
            rxPermissions = null;
        }
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            // Setting the dialog to null lets a later showShareDialog build a fresh dialog instead
            // of returning early.
            shareDialog = null;
        }
        RxHelper.register(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A finished chat conversation ends this activity on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishConversation(FinishConversationEvent event) {
        finish();
    }

    /**
     * A voice CloseEvent likewise closes the share activity on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvents.CloseEvent event) {
        finish();
    }
}
