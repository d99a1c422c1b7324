/*
 * Share overlay activity. It takes a ShareBridgeData extra named "data", picks a builder by its
 * shareOrigin, and that builder fills shareTitle, shareText and shareUrl and then opens a dialog
 * listing share targets. Choosing a target checks that the app is installed, asks for storage
 * permission where needed, and passes a web card built from those three fields to the UMeng
 * ShareAction. The share listener records the outcome through ApiManager and closes the activity.
 * The ShareMedia singleton's type, "invite" or "share", decides which result name is recorded.
 * EventBus close events and finish() both release the dialog and unregister from EventBus.
 */
package com.quavonor.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.sytarex.support.ChannelUtils;
import cn.sytarex.support.ShareChannels;
import cn.cybemex.werewolfChina.R;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ThreadUtils;
import com.garteria.view.ScreenUtils;
import com.datasource.GlobalUserState;
import com.norvenex.transport.ApiPaths;
import com.norvenex.transport.UrlConstants;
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
import cybemex.project.common.family.FamilyMemo;
import cybemex.project.common.share.ShareBridgeData;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.ShareDialogAdapter;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.dialog.WereWolfBaseDialog;
import cybemex.project.game.dialog.WereWolfSytarexFriendDialog;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 分享弹窗覆盖层
 */
public class WereWolfShareActivity extends SafeActivity {

    private static final String TAG = "WereWolfShareActivity";
    /**
     * Built on the first showShareDialog call and set back to null in releaseResources. While it
     * is non-null, further showShareDialog calls do nothing.
     */
    private WereWolfBaseDialog shareDialog;

    private RxPermissions permissions;
    /**
     * These three fields are written by the dispatch builders before the dialog opens and read by
     * shareToPlatform when a target is tapped. The QQ path may also shorten shareText in place.
     */
    private String shareText = null;
    private String shareUrl = null;
    private String shareTitle = null;



    /**
     * Every terminal callback finishes the activity. Only onResult records a result, so errors and
     * cancels leave no record.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.log(TAG, "share-->onStart" + share_media);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Logger.log(TAG, "share-->success" + share_media);
            String result;
            // The game, voice and custom builders set the type to "invite". The settings builder
            // sets it to "share", which records "share_to_weixin_qq".
            if (TextUtils.equals(ShareMedia.getShareMedia().getType(), "invite")) {
                result = "invite";
            } else {
                result = "share_to_weixin_qq";
            }
            recordShareResult(result);
            WereWolfShareActivity.this.finish();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            WereWolfShareActivity.this.finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Logger.log(TAG, "share-->cancel");
            WereWolfShareActivity.this.finish();
        }
    };

    @Override
    protected void onActivityWindowInitFinish() {
    }

    /**
     * Registration with EventBus happens before dispatch, so close events can arrive while the
     * dialog is open. If the cast or the dispatch throws, the trace is printed and the activity
     * stays open with no dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = new RxPermissions(this);
        Utils.setWindowStatusBarColor(this, android.R.color.transparent);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                ShareBridgeData data = (ShareBridgeData) intent.getSerializableExtra("data");
                if (data != null) {
                    dispatchShare(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null shareOrigin makes the String switch throw a NullPointerException, which onCreate's
     * try block catches. Unknown origins fall through to default and open nothing. "share_from_js"
     * is routed to the same handler as "share_from_mini_game".
     */
    private void dispatchShare(ShareBridgeData data) {
        String origin = data.shareOrigin;
        switch (origin) {
            case "share_from_game":
                shareGameInvite(data);
                break;
            case "share_from_voice":
                shareVoiceInvite(data);
                break;
            case "share_from_mini_game":
                shareFromMiniGame(data);
                break;
            case "share_from_setting":
                shareFromSettings(data);
                break;
            case "share_from_js":
                shareFromMiniGame(data);
                break;
            case "share_from_custom":
                shareCustom(data);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when ShareChannels reports the target installed. Otherwise it posts a toast
     * through runOnUiThreadSafely and returns false. Callers start a share only on true.
     */
    private boolean isShareAvailable(String shareName) {
        if (ShareChannels.isShareTargetInstalled(this, shareName)) {
            return true;
        }
        String warnMessage = MessageUtils.getString(R.string.share_error);
        runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(warnMessage));
        return false;
    }

    /**
     * With an empty user name the method returns before any state is set and no dialog appears.
     */
    public void shareGameInvite(ShareBridgeData shareBridgeData) {
        if (TextUtils.isEmpty(shareBridgeData.userName)) return;
        ShareMedia.getShareMedia().setType("invite");
        StringBuilder urlBuilder = new StringBuilder();
        String userName = shareBridgeData.userName;
        String linkPassword = shareBridgeData.password;
        // The name and password are URL-encoded so they can serve as query values. If encoding
        // throws, the method returns and no dialog opens.
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
            if (!TextUtils.isEmpty(linkPassword)) {
                linkPassword = URLEncoder.encode(linkPassword, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String path = "/invite";
        if(FeatureFlags.isKuaiwan()){
            path = path+"_kuaiwan";
        }
        // For example, roomId 1234 and the name "a b" give base +
        // "/invite?id=1234&inviter=a+b&channel=…". URLEncoder writes the space as "+".
        urlBuilder.append(ApiPaths.getBaseUrl() + path + "?id=" + shareBridgeData.roomId + "&inviter=" + userName +"&channel=" + ChannelUtils.getChannel(WereWolfShareActivity.this));
        // The emptiness test uses the raw password. An encoded password is empty only when the raw
        // one is, so both checks agree.
        if (!TextUtils.isEmpty(shareBridgeData.password)) {
            urlBuilder.append("&password=" + linkPassword);
        }
        final String[] shareMessages = getResources().getStringArray(R.array.share_message_from_game);
        final String[] titles = getResources().getStringArray(R.array.share_game_title);
        // Math.random() is in [0,1). With three titles, random × 2 rounds to 0 below 0.5, to 1 up
        // to 1.5, and to 2 above that, so the middle title is chosen twice as often. The same
        // index reads shareMessages, so that array needs at least as many entries as titles. An
        // empty titles array makes the lookup throw.
        final int i = (int) Math.round(Math.random() * (titles.length - 1));
        String shareTitle = titles[i];
        // The message format takes the room id and a password fragment. The fragment starts empty
        // and is replaced below when a password exists.
        String shareText = String.format(shareMessages[i], shareBridgeData.roomId, "");
        if (!TextUtils.isEmpty(shareBridgeData.password)) {
            String password = WereWolfStringUtils.getFormattedString(R.string.str_psw, shareBridgeData.password);
            shareText = String.format(shareMessages[i], shareBridgeData.roomId, password);
        }
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        String shareUrl;
        // A URL supplied in the bridge data always overrides the generated invite link.
        if (TextUtils.isEmpty(shareBridgeData.url)) {
            shareUrl = urlBuilder.toString();
        } else {
            shareUrl = shareBridgeData.url;
        }
        this.shareUrl = shareUrl;
        showShareDialog();
    }

    /**
     * Same invite flow for voice rooms. The password fragment stays an empty string unless a
     * password is present, and the generated link is used only when the bridge data has no url.
     */
    public void shareVoiceInvite(ShareBridgeData shareBridgeData) {
        ShareMedia.getShareMedia().setType("invite");

        String shareUrl = String.format(ApiPaths.getBaseUrl() + UrlConstants.VOICE_INVITE_PATH, shareBridgeData.roomId, shareBridgeData.password);
        String password = "";

        if (!TextUtils.isEmpty(shareBridgeData.password)) {
            password = MessageUtils.getString(R.string.str_psw, shareBridgeData.password);
        }
        String shareMessage = MainApplication.getInstance().getString(R.string.share_message_from_voice_wolf, shareBridgeData.roomId, password);
        String shareTitle = MainApplication.getInstance().getString(R.string.share_title_voice_wolf);

        this.shareText = shareMessage;
        this.shareTitle = shareTitle;
        this.shareUrl = TextUtils.isEmpty(shareBridgeData.url) ? shareUrl : shareBridgeData.url;

        showShareDialog();
    }

    /**
     * The settings share carries no room data. Only the channel goes into the generated link, and
     * the title and message are picked at random with the same index scheme as the game invite.
     */
    public void shareFromSettings(ShareBridgeData shareBridgeData) {
        ShareMedia.getShareMedia().setType("share");
        String shareUrl = ApiPaths.getBaseUrl() + "/share?channel=" + ChannelUtils.getChannel(this);
        final String[] shareMessages = getResources().getStringArray(R.array.share_message_from_setting);
        final String[] titles = getResources().getStringArray(R.array.share_title);
        final int i = (int) Math.round(Math.random() * (titles.length - 1));
        String shareText = shareMessages[i];
        String shareTitle = titles[i];
        this.shareText = shareText;
        this.shareTitle = shareTitle;
        this.shareUrl = TextUtils.isEmpty(shareBridgeData.url) ? shareUrl : shareBridgeData.url;
        showShareDialog();
    }

    public void shareFromMiniGame(ShareBridgeData shareBridgeData) {
    }

    /**
     * Copies message, title and url as given, with no generated fallback, so shareUrl ends up
     * holding whatever the bridge data carried, empty or null included.
     */
    public void shareCustom(ShareBridgeData shareBridgeData) {
        ShareMedia.getShareMedia().setType("invite");
        this.shareText = shareBridgeData.message;
        this.shareTitle = shareBridgeData.title;
        this.shareUrl = shareBridgeData.url;
        showShareDialog();
    }

    /**
     * Builds two parallel lists, one of label ids and one of icon ids, and hands both to
     * ShareDialogAdapter, so their positions must stay aligned. WeChat, Moments and QQ are always
     * listed. The friend entry is added only while gaming and not a tourist, and the family entry
     * only after joining a family.
     */
    private View createShareMenu() {
        ArrayList<Integer> contents = new ArrayList<>();
        ArrayList<Integer> contentsPic = new ArrayList<>();

        contents.add(R.string.share_we_chat);
        contents.add(R.string.share_moments);
        contents.add(R.string.share_qq);

        contentsPic.add(R.mipmap.share_through_weixin);
        contentsPic.add(R.mipmap.share_through_moments);
        contentsPic.add(R.mipmap.share_through_qq);


        if (GlobalUserState.getGlobalState().isGaming() && !GlobalUserState.getGlobalState().isTourist()) {
            contents.add(R.string.share_sytarex);
            contentsPic.add(R.mipmap.invite_icon_friends);
        }
        if(FamilyMemo.iMemo.isHasJoinFamily()) {
            contents.add(R.string.string_sytarex_into_family);
            contentsPic.add(R.mipmap.ico_family_smaller);
        }

        ListView listView = new ListView(this);
        listView.setSelector(android.R.color.transparent);
        // An empty footer view with footer dividers enabled, while the divider height is 0.
        View view = new View(this);
        listView.addFooterView(view);
        listView.setFooterDividersEnabled(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);

        ShareDialogAdapter adapter = new ShareDialogAdapter(this,
                contents,
                contentsPic,
                R.color.werewolf_dialog_normal_text_color,
                R.mipmap.ico_werewolf_share_arrow);


        listView.setAdapter(adapter);
        // Items are label resource ids, so the click is routed by comparing the Integer item
        // against each R.string value, which unboxes it.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            Integer item = (Integer) adapter.getItem(position);
            if (item == R.string.share_we_chat) {
                // The media type is stored in ShareMedia before the install check, so it is set
                // even when WeChat is missing.
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
                if (isShareAvailable("share_through_weixin")) {
                    // The share runs through ThreadUtils.executeRx. The dialog stays open until
                    // the listener finishes the activity.
                    ThreadUtils.executeRx(() -> shareToPlatform(SHARE_MEDIA.WEIXIN));
                }
            } else if (item == R.string.share_moments) {
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
                // Moments is checked under the WeChat key, the same check as the WeChat entry.
                if (isShareAvailable("share_through_weixin")) {
                    ThreadUtils.executeRx(() -> shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE));
                }
            } else if (item == R.string.share_qq) {
                ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
                if (isShareAvailable("share_through_qq")) {
                    // QQ shares run only after WRITE_EXTERNAL_STORAGE is granted. The grant result
                    // is observed on the main thread, so handlePermission runs there.
                    permissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onBackpressureBuffer(500)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Boolean permission) {
                                    handlePermission(permission);
                                }

                                // On a grant it shortens the text, starts the share, closes the
                                // dialog and records the result straight away, without waiting for
                                // the listener. The listener's onResult records again on success.
                                private void handlePermission(Boolean permission) {
                                    if (permission.booleanValue()) {
                                        // 描述过长时截断
                                        if (!TextUtils.isEmpty(shareText) && shareText.length() > 60) {
                                            String shareText = WereWolfShareActivity.this.shareText.substring(0, 57);
                                            WereWolfShareActivity.this.shareText = shareText + "...";
                                        }
                                        shareToPlatform(SHARE_MEDIA.QQ);
                                        if (shareDialog != null && shareDialog.isShowing()) {
                                            shareDialog.dismiss();
                                        }
                                        String result;
                                        if(TextUtils.equals(ShareMedia.getShareMedia().getType(),"invite")) {
                                            result = "invite";
                                        } else {
                                            result = "share_to_weixin_qq";
                                        }
                                        recordShareResult(result);
                                    } else {
                                        // The toast runnable is run directly, which works because
                                        // the subscriber observes on the main thread.
                                        RunnableFactory.createMsgToastRunnable(WereWolfStringUtils.getString(R.string.permission_read_store_error)).run();
                                    }
                                }
                            });
                }

            } else if (item == R.string.share_sytarex) {
                // Opens the friend list dialog and dismisses the share dialog but does not finish
                // the activity.
                new WereWolfSytarexFriendDialog("ACTION_REQUEST_FRIENDS_LIST",
                        this).show();
                dismissShareDialog();
            } else if (item == R.string.share_facebook) {
                if (isShareAvailable("share_through_facebook")) {
                    ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
                    dismissShareDialog();
                    ThreadUtils.executeRx(() -> {
                        shareToPlatform(SHARE_MEDIA.FACEBOOK);
                    });
                }
            } else if (item == R.string.share_line) {
                if (isShareAvailable("share_through_line")) {
                    permissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onBackpressureBuffer(500)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Boolean permission) {
                                    handlePermission(permission);
                                }

                                private void handlePermission(Boolean permission) {
                                    // Here the media type is set only after the grant, whereas the
                                    // QQ branch sets it before asking.
                                    if (permission.booleanValue()) {
                                        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
                                        dismissShareDialog();
                                        ThreadUtils.executeRx(() -> {
                                            shareToPlatform(SHARE_MEDIA.LINE);
                                        });
                                    } else {
                                        RunnableFactory.createMsgToastRunnable(WereWolfStringUtils.getString(R.string.permission_read_store_error)).run();
                                    }
                                }
                            });
                }
            } else if(item == R.string.string_sytarex_into_family) {
                // Sends the current room id and password to the family conversation via
                // Utils.runSafely. The share dialog stays open afterward.
                Utils.runSafely(() -> {
                    LeanCloudChatHelper.SendSytarexToConversationForFamily(GlobalUserState.getGlobalState().getCurRoomId(),GlobalUserState.getGlobalState().getPassword(),
                            FamilyMemo.iMemo.getFamilyLcId());
                });
            }
        });
        listView.setPadding(ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F));
        return listView;
    }

    /**
     * Builds the dialog and its menu only once. Its single button dismisses the dialog and
     * finishes the activity, which is the way out when no target is chosen.
     */
    private void showShareDialog() {
        if (this.shareDialog == null) {
            this.shareDialog = new WereWolfBaseDialog(this);
            String title = getString(R.string.title_share);
            View shareView = createShareMenu();
            this.shareDialog.setDialogContentView(shareView);
            this.shareDialog.setTitle(title);
            this.shareDialog.setButtonType(0);
            this.shareDialog.getOneButton().setOnClickListener(v -> WereWolfShareActivity.this.dismissAndFinish());
            this.shareDialog.showDialog(0);
        }
    }

    private void dismissShareDialog() {
        if (this.shareDialog != null) {
            this.shareDialog.dismiss();
        }
    }

    private void dismissAndFinish() {
        dismissShareDialog();
        finish();
    }

    /**
     * Decodes the share icon on every call and uses it as the thumbnail of a UMWeb card built from
     * the three share fields. The outcome comes back through shareListener. It is called from
     * executeRx tasks and, in the QQ path, from the main thread.
     */
    private void shareToPlatform(SHARE_MEDIA media) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_share_icon);
        UMImage image = new UMImage(getApplicationContext(), bmp);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(shareText);

        new ShareAction(this).withMedia(web)
                .setPlatform(media)
                .setCallback(shareListener).share();
    }

    /**
     * Reports the result name as an ApiManager task with the count 1.
     */
    private void recordShareResult(String who) {
        ApiManager.doTask(who,1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards activity results to UMShareAPI so the SDK gets the replies from the apps it
        // launched.
        UMShareAPI.get(getApplicationContext()).onActivityResult(requestCode, resultCode, intent);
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
        // Resources are released before super.finish(), so the EventBus unregistration happens
        // here and also again in onDestroy.
        releaseResources();
        super.finish();
    }

    /**
     * Drops the permission helper and dismisses the dialog, then sets it to null, so a later
     * showShareDialog would build a new one.
     */
    private void releaseResources() {
        if (this.permissions != null) {
            this.permissions = null;
        }
        if (this.shareDialog != null) {
            if (this.shareDialog.isShowing()) {
                this.shareDialog.dismiss();
            }
            this.shareDialog = null;
        }
        RxHelper.register(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closing a chat conversation also closes this share overlay. The event is delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishConversation(FinishConversationEvent event) {
        this.finish();
    }

    /**
     * A voice close event finishes the overlay as well, again on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvents.CloseEvent event) {
        this.finish();
    }
}
