/*
 * Exposes native Android features to React Native JavaScript under the module name returned by
 * getName. Each @ReactMethod is called from JS and opens an activity, web page, chat, game room or
 * share sheet, reports analytics, or stores profile data in GlobalUserState for later calls to
 * read. initLeanCloud and closeLeanCloud drive the LeanCloud chat connection, and a failed open
 * retries with a doubling delay; the shared openGeneration counter stops retries left over from an
 * earlier login. Strings also travel both ways: sendMessageToNative hands JS data to
 * UnifiedBridge, and sendMessageToReact emits native data back to JS as a device event.
 */
package cybemex.project.common.bridge.channel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sytarex.service.SytarexApplication;
import cn.sytarex.support.ChannelUtils;
import cn.sytarex.support.ConstInfo;
import cn.sytarex.support.ReportRobot;
import cn.sytarex.support.PreferenceHelper;

import com.garteria.PseudoIdUtils;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.location.LocationUpdater;
import com.garteria.ToastUtils;
import com.garteria.MainThreadUtils;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.datasource.GlobalUserState;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.norvenex.transport.AppParams;
import com.norvenex.transport.ApiPaths;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cybemex.project.FeatureFlags;
import cybemex.project.common.GlobalService;
import cybemex.project.common.RNActivityManager;
import cybemex.project.common.activity.LaunchActivity;
import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.event.ActivityEvent;
import cybemex.project.common.event.AdvEvent;
import cybemex.project.common.event.ShareWeChatEvent;
import cybemex.project.common.exhibition.ExhibitionsRecordActivity;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.family.FamilyMemo;
import cybemex.project.common.floatwindow.FloatWindowCommander;
import cybemex.project.common.model.EnterRoomPayload;
import cybemex.project.common.share.ShareBridgeData;
import cybemex.project.common.share.SharePoolManager;
import cybemex.project.common.system.SystemController;
import cybemex.project.common.union.UnifiedBridge;
import cybemex.project.common.union.UnifiedBridgeFilter;
import cybemex.project.common.union.UnifiedBridgeFilterImpl;
import cybemex.project.common.upgrade.UpgradeService;
import cybemex.project.common.utils.CheckApkExist;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.web.WebViewActivity;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.LCChatKit;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMIntentDataHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.LeanCloudFeedbackAgent;
import cybemex.thirdparty.leancloud.chatkit.utils.NotificationUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 消息通信的模块
 */
public class NativeJSModule extends ReactContextBaseJavaModule {
    private static final String TAG = "NativeJSModule";
    /**
     * Compared with the type argument of weChatCallback; only a matching type leads to the
     * share-task report.
     */
    private static final String SHARE_TO_WECHAN = "SendMessageToWX.Resp";
    /**
     * The same context handed to the superclass, kept here for emitting device events and showing
     * toasts.
     */
    private ReactApplicationContext mContext;

    /**
     * Created lazily by sendMessageToNative once an activity exists, and reset to null by
     * unRegisterBridgeFilter so the next message builds a new one with the then-current activity.
     */
    private UnifiedBridgeFilter mBridgeFilter = null;


    public NativeJSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * Emits through the JS device event emitter; any exception, for example when the JS module
     * can't be reached, is printed and not rethrown, so callers never see a failed send.
     */
    public void sendEvent(String type, WritableMap params) {
        try {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(type, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // JS code looks the module up by this exact string, so renaming it breaks every JS call
        // site.
        return "NativeJSModule";
    }

    /**
     * Shows the given text as a short toast and does nothing else.
     */
    @ReactMethod
    public void rnCallNative(String message) {
        /**
         *  for test
         */
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }



    /**
     * getCurrentActivity may return null here, and no check guards that case; the call runs inside
     * Utils.runSafely like most methods in this module.
     */
    @ReactMethod
    public void enterExhibitionRecord(String userIdOfClicked) {
        /** 进入他的游戏爆照界面*/
        Utils.runSafely(() -> ExhibitionsRecordActivity.launch(getCurrentActivity(), userIdOfClicked));
    }

    @ReactMethod
    public void LaunchPersonalInfoActivity(String userIdOfClicked) {
        /** 进入他的个人主页*/
        Activity activity = getCurrentActivity();
        // Without a current activity the request is silently dropped.
        if (activity != null) {
            PersonalInfoActivity.Launch(activity, userIdOfClicked);
        }
    }

    /**
     * Opens the peer's profile and puts the peer's id, token and playing flag into the intent
     * extras through IntentDataHelper.
     */
    @ReactMethod
    public void rnStartPersonalInfoActivtiy(String userId, String peerId, String peerToken, Boolean isPlaying) {
        try {
            Activity a = getCurrentActivity();
            if (a != null) {
                Intent intent = new Intent(a, PersonalInfoActivity.class);
                IntentDataHelper.setIsPlaying(intent, isPlaying);
                IntentDataHelper.setUserToken(intent, peerToken);
                IntentDataHelper.setUserId(intent, peerId);
                a.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells native listeners that the JS side has finished starting, by passing a new
     * ReactNativeInitFinishEvent to RxHelper.cancel.
     */
    @ReactMethod
    public void reactNativeInitDone() {
        RxHelper.cancel(new ActivityEvent.ReactNativeInitFinishEvent());
    }

    @ReactMethod
    public void launchFeedBack() {
        LeanCloudFeedbackAgent.launchFeedBack(getCurrentActivity());
    }

    /**
     * Closes the chat client if LCChatKit has an instance, then bumps openGeneration so any retry
     * that initLeanCloud still has scheduled is dropped when it fires, and finally clears
     * SystemController state for the user.
     */
    @ReactMethod
    public void closeLeanCloud(String userId) {
        if (LCChatKit.getInstance() != null) {
            LCChatKit.getInstance().close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e == null) {
                        Logger.debug(TAG, "done:Close is Success");
                    }
                }
            });
        }
        openGeneration++;
        SystemController.clear(userId);
    }

    @ReactMethod
    public void uMengReport(String value) {
        ReportRobot.robot.report(value);
    }

    /**
     * JS can only pass strings, so the message is wrapped in a new Exception for the error
     * reporter.
     */
    @ReactMethod
    public void uMengErrorReport(String tag, String message) {
        Exception exception = new Exception(message);
        ReportRobot.robot.reportNormalError(tag, exception);
    }

    @ReactMethod
    public void quickEnterRoom(String roomId, String player) {
    }

    /**
     * The URL is the base URL plus "/task", the current token from GlobalUserState and
     * AppParams.buildParamSuffix; if no token has been stored yet, the value read from
     * GlobalUserState goes into the URL unchanged.
     */
    @ReactMethod
    public void openTreasureBox() {
        Utils.runSafely(() -> {
            WebViewActivity.startWithPageType(getCurrentActivity(),
                    ApiPaths.getBaseUrl() + "/task?access_token=" + GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix(), "open_box");
        });
    }

    /**
     * An empty or null userId makes the whole call a no-op, so no state changes and the init-data
     * event never fires.
     */
    @ReactMethod
    public void initLeanCloud(String token, boolean isTourist, String userId, String name, int sex, String icon) {
        if (!TextUtils.isEmpty(userId)) {
            if (isTourist) {
                // Guests start with no family records.
                FamilyMemo.ClearFamilyMemo();////游客模式直接清空家族记录
            }
            // Name, sex and icon go through updateGlobalUserState, the same path JS uses to
            // refresh the profile later.
            GlobalUserState.getGlobalState().setTourist(isTourist);
            GlobalUserState.getGlobalState().setUserId(userId);
            updateGlobalUserState(name, sex, icon);
            GlobalUserState.getGlobalState().setToken(token);
            // The counter is bumped before openLeanCloud captures it, so the new open matches and
            // retries from any earlier login no longer match.
            openGeneration++;
            // Guests never open the chat connection or start GlobalService.
            if (!isTourist) {
                openLeanCloud(userId);
                GlobalService.start(RNActivityManager.INSTANCE.GetRNActivity());
            }
            // Fires for guests and registered users alike, after the state above is in place.
            RxHelper.cancel(new ActivityEvent.ReactNativeInitDataFinishEvent());//数据初始化完成
        }
    }

    /**
     * Overwrites the three profile fields without checking for null or empty values.
     */
    @ReactMethod
    public void updateGlobalUserState(String name, int sex, String icon) {
        GlobalUserState.getGlobalState().setUserName(name);
        GlobalUserState.getGlobalState().setUserSex(sex);
        GlobalUserState.getGlobalState().setUserIcon(icon);
    }

    /**
     * Current retry delay in milliseconds; it starts at 5 s and returns to 5 s after a successful
     * open.
     */
    private long reTryTime = 5 * 1000;
    /**
     * Cap for the doubling retry delay.
     */
    private long reTryMaxTime = 60 * 1000;
    /**
     * Each login (initLeanCloud) and logout (closeLeanCloud) raises this value; a scheduled retry
     * runs only if the value still equals the one captured when the open started.
     */
    private volatile int openGeneration = 0;
    /**
     * Opens the LeanCloud client for userId. On failure it reports the error, schedules itself
     * again after reTryTime, and doubles reTryTime up to reTryMaxTime, so successive waits are 5,
     * 10, 20, 40, then 60 s for every later failure.
     */
    private void openLeanCloud(String userId) {
        // Captured once per attempt; the retry lambda compares against it.
        final int generation = openGeneration;
        LCChatKit.getInstance().open(userId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    Logger.debug(TAG, "done: 创建客户端成功");
                    ReportRobot.robot.reportLeanCloudOpenSuccess();//成功登陆了leancloud服务器
                    // A success resets the backoff so a later failure starts again at 5 s.
                    reTryTime = 5 * 1000;
                } else {
                    if (TextUtils.isEmpty(userId)) {
                        ReportRobot.robot.reportLeanCloudOpenFailIdIsNULL();//userid是空
                    }
                    Logger.warn(TAG, e.toString());
                    Logger.debug(TAG, "打开LeanCloud失败" + reTryTime + "ms 后进行重新尝试");
                    try {
                        ReportRobot.robot.reportLeanCloudOpenFail(e);
                        //统计下失败的情况
                        ReportRobot.robot.reportLeanCloudOpenFail();
                    } catch (Exception signatureException) {
                        // A failure of the reporter must not stop the retry from being scheduled
                        // below.
                        signatureException.printStackTrace();
                    }
                    // The retry is dropped if initLeanCloud or closeLeanCloud ran in the meantime,
                    // so an old user id is never reopened after logout or an account switch.
                    MainThreadUtils.postDelayed(() -> {
                        if (generation == openGeneration) {
                            openLeanCloud(userId);
                        }
                    }, reTryTime);
                    // The delay grows after scheduling, so the wait just queued uses the old
                    // value; from 40000, for example, the next value is 80000, which the check
                    // below clamps to 60000.
                    reTryTime = reTryTime * 2;
                    if (reTryTime >= reTryMaxTime) {
                        reTryTime = reTryMaxTime;
                    }
                }
            }
        });
    }

    // 开启 单聊 模式
    @ReactMethod
    public void startChat(String conversationId, String userId,
                          String userName,
                          int sex, String icon,
                          String peerId,
                          String peerName,
                          int peerSex,
                          String peerIcon) {
        // The caller's data fills leftUser and the peer's fills rightUser, and isSingleChat marks
        // the conversation as one-to-one.
        Utils.runSafely(() -> {
            UserData mUserData = UserData.createUserData(userId, userName, sex, icon);
            UserData mPeerData = UserData.createUserData(peerId, peerName, peerSex, peerIcon);
            ChatConfig chatConfig = new ChatConfig();
            chatConfig.leftUser = mUserData;
            chatConfig.rightUser = mPeerData;
            chatConfig.conversationId = conversationId;
            chatConfig.peerId = userId;
            chatConfig.isSingleChat = true;

            Intent intent = new Intent(getCurrentActivity(), LCIMConversationActivity.class);
            LCIMIntentDataHelper.setChatConfig(intent, chatConfig);
            getCurrentActivity().startActivity(intent);
        });
    }

    @ReactMethod
    public void rnStartMiniGame(String type) {
        Utils.runSafely(() -> {
            LaunchActivity.startMiniGame(getCurrentActivity(), type);
        });
    }

    @ReactMethod
    public void rnStartMiniGameWithRoomId(String type, String roomId) {
        Utils.runSafely(() -> {
            LaunchActivity.startMiniGameWithRoomId(getCurrentActivity(), type, roomId);
        });
    }

    @ReactMethod
    public void rnStartMiniGameSytarex(String title, String uid, String roomId) {
        Utils.runSafely(() -> {
            Activity activity = getCurrentActivity();
            // Shares the mini-game through the provider chosen by
            // FeatureFlags.SHARE_PROVIDER_TYPE, tagging the data with the share_from_mini_game
            // source.
            if (activity != null) {
                SharePoolManager.getProvider(FeatureFlags.SHARE_PROVIDER_TYPE)
                        .shareMiniGame(activity, new ShareBridgeData("share_from_mini_game", title, roomId, uid));
            }
        });
    }

    @ReactMethod
    public void rnEnterRoom(String lang, String gameType, String roomId) {
        // Posted to the main thread through MainThreadUtils.postSafely instead of running on the
        // thread that delivered the JS call.
        MainThreadUtils.postSafely(() -> {
            LaunchActivity.enterRoom(getCurrentActivity(), "TYPE_ENTER_ROOM_FROM_RN", lang, gameType, roomId);
        });
    }

    @ReactMethod
    public void rnStartGame(String lang,
                            String gameType,
                            String roomId,
                            String userName,
                            String userId,
                            int userSex,
                            String userIcon,
                            int userExp,
                            String token,
                            Callback android,
                            Callback starting) {
        Utils.runSafely(() -> {
            // The android callback is invoked with an empty string before the room is entered.
            if (android != null) {
                android.invoke("");
            }
            // The payload takes each argument as JS passed it; the lang argument is stored in the
            // password field.
            EnterRoomPayload payload = new EnterRoomPayload();
            payload.password = lang;
            payload.gameType = gameType;
            payload.roomId = roomId;
            payload.userName = userName;
            payload.userId = userId;
            payload.userSex = userSex;
            payload.avatar = userIcon;
            payload.exp = userExp;
            payload.token = token;
            LaunchActivity.enterRoomWithPayload(getCurrentActivity(), "TYPE_ENTER_ROOM_FROM_RN", payload);
        });
    }

    /**
     * Builds the same payload as rnStartGame, but takes the user fields from GlobalUserState and
     * uses gameType "pre_simple" with an empty room id and password.
     */
    @ReactMethod
    public void rnEnterAmateurGame() {
        Utils.runSafely(() -> {
            EnterRoomPayload payload = new EnterRoomPayload();
            payload.password = "";
            payload.gameType = "pre_simple";
            payload.roomId = "";
            payload.userName = GlobalUserState.getGlobalState().getUserName();
            payload.userId = GlobalUserState.getGlobalState().getUserId();
            payload.userSex = GlobalUserState.getGlobalState().getUserSex();
            payload.avatar = GlobalUserState.getGlobalState().getUserIcon();
            payload.exp = GlobalUserState.getGlobalState().getUserExp();
            payload.token = GlobalUserState.getGlobalState().getToken();
            LaunchActivity.enterRoomWithPayload(getCurrentActivity(), "TYPE_ENTER_ROOM_FROM_RN", payload);
        });
    }

    @ReactMethod
    public void sendTextWhenAgreeFriend(String peerId, String peerName, int peerSex, String peerIcon) {
        Utils.runSafely(() -> {
            // The friend-approval text comes from a string resource and is sent into the peer's
            // conversation with the APPREOVE_FRIEND tag.
            String content = MessageUtils.getString(com.R.string.add_friend_message);
            LeanCloudChatHelper.sendTextMessageIntoConversation(content, peerId, peerName, peerIcon, peerSex, "APPREOVE_FRIEND");
        });
    }

    @ReactMethod
    public void getDeviceId(Callback callback) {
        Utils.runSafely(() -> {
            // Reads the id from the application instance, so it works without a current activity.
            String id = ConstInfo.getDeviceId(SytarexApplication.getInstance());
            callback.invoke(id);//回调js keyvalue回调
        });
    }

    @ReactMethod
    public void getUniquePsuedoID(Callback callback) {
        Utils.runSafely(() -> {
            String id = PseudoIdUtils.getUniquePseudoId();
            callback.invoke(id);
        });
    }

    @ReactMethod
    public void rnShareMessage(String title) {
        try {
            Activity a = getCurrentActivity();
            if (a != null) {
                // Uses the same provider selection as rnStartMiniGameSytarex, with the
                // share_from_setting source.
                SharePoolManager.getProvider(FeatureFlags.SHARE_PROVIDER_TYPE)
                        .shareMessage(a, new ShareBridgeData("share_from_setting", title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts UpgradeService with the check_upgrade type; isFromSetting is passed through as the
     * check type.
     */
    @ReactMethod
    public void checkUpgrade(boolean isFromSetting) {
        Utils.runSafely(() -> {
            Intent intent = new Intent(getCurrentActivity(), UpgradeService.class);
            IntentDataHelper.setUpgradeType(intent, "check_upgrade");
            IntentDataHelper.setCheckType(intent, isFromSetting);
            getCurrentActivity().startService(intent);
        });
    }

    @ReactMethod
    public void launchAppDetail(String packageName) {
        try {
            // The market URI is built from this app's own package name; the packageName argument
            // only picks which app handles the intent.
            Uri uri = Uri.parse("market://details?id=" + getCurrentActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An empty packageName leaves the choice of handler to the system.
            if (!TextUtils.isEmpty(packageName))
                intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setLocation(String location) {
        Utils.runSafely(() -> {
            GlobalUserState.getGlobalState().setUserLocation(location);
        });
    }

    @ReactMethod
    public void appVersion(Callback success) {
        Utils.runSafely(() -> {
            String version = ChannelUtils.getVersionName((Context) getCurrentActivity());
            // An empty or null version means the callback is never invoked, so the JS side gets no
            // reply.
            if (!TextUtils.isEmpty(version)) {
                success.invoke(version);
            }
        });
    }

    @ReactMethod
    public void checkApkExist(String packageName, Callback success) {
        Utils.runSafely(() -> {
            // With no package name, the checkFacebookExist probe runs; otherwise the named package
            // is checked, and either way the boolean goes to the callback.
            if (TextUtils.isEmpty(packageName)) {
                boolean isEncrypt = CheckApkExist.checkFacebookExist(getCurrentActivity());
                success.invoke(isEncrypt);
            } else {
                boolean isExit = CheckApkExist.checkApkExist(getCurrentActivity(), packageName);
                success.invoke(isExit);
            }
        });
    }

    /**
     * Asks for coarse and fine location on the React Native activity; only if the request is
     * granted is the last known location cached, and a denial does nothing.
     */
    @ReactMethod
    public void applyPermission() {
        MainThreadUtils.postSafely(() -> {
            new RxPermissions(RNActivityManager.INSTANCE.GetRNActivity())
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            LocationUpdater.cacheLastKnownLocation(RNActivityManager.INSTANCE.GetRNActivity());
                        }
                    });
        });
    }

    @ReactMethod
    public void weChatCallback(String type, int error) {
        try {
            if (TextUtils.equals(SHARE_TO_WECHAN, type)) {
                // shareType stays empty unless error is 0 and the media is WEIXIN or
                // WEIXIN_CIRCLE, and ApiManager.doTask runs with count 1 in every case where the
                // type matched; for example, WEIXIN_CIRCLE with category "invite" reports
                // "invite", and any other category reports "share_to_wxwall".
                String shareType = "";
                if (error == 0) {
                    SHARE_MEDIA media = ShareMedia.getShareMedia().getShareMediaType();
                    String category = ShareMedia.getShareMedia().getType();
                    if (media == SHARE_MEDIA.WEIXIN) {
                        ///分享到微信好友
                        Log.i(TAG, "weChatCallback: WEIXIN category:" + category);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ShareWeChatEvent());
                        shareType = TextUtils.equals(category, "invite") ? "invite" : "share_to_weixin_qq";
                    } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        ///分享到微信朋友圈
                        Log.i(TAG, "weChatCallback: WEIXIN_CIRCLE category:" + category);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ShareWeChatEvent());
                        shareType = TextUtils.equals(category, "invite") ? "invite" : "share_to_wxwall";
                    }
                }
                //请求任务接口
                ApiManager.doTask(shareType, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies -1 after a toast when a floating window is open; otherwise it stops GlobalService
     * and replies 0, and a null callback is skipped in both branches.
     */
    @ReactMethod
    public void permissionExit(Callback callback) {
        if (FloatWindowCommander.IsFloatWindowOpen()) {
            ToastUtils.showShort(MessageUtils.getString(com.R.string.str_voice_can_not_exit_because_small_window));
            if (callback != null) {
                callback.invoke(-1);
            }
        } else {
            GlobalService.stop(getCurrentActivity());
            if (callback != null) {
                callback.invoke(0);
            }
        }
    }

    @ReactMethod
    public void startLoadAv() {
        Logger.debug("MainActivity", "startLoadAv:----- ");
        // Signals the start of an ad load by passing an AdvStartEvent to RxHelper.cancel;
        // stopLoadAv below does the same with AdvEndEvent.
        RxHelper.cancel(new AdvEvent.AdvStartEvent());
    }

    @ReactMethod
    public void stopLoadAv() {
        Logger.debug("MainActivity", "stopLoadAv:----- ");
        RxHelper.cancel(new AdvEvent.AdvEndEvent());
    }

    @ReactMethod
    public void updateRequestUrl(String urlOne, String urlTwo) {
        Utils.runSafely(() -> {
            // Both URLs are stored in the REQUEST_NAME preferences before Utils.exitApp runs, so
            // the saves have to come first.
            PreferenceHelper.saveString("REQUEST_NAME", getCurrentActivity(), "REQUEST_URL", urlOne);
            PreferenceHelper.saveString("REQUEST_NAME", getCurrentActivity(), "REQUEST_AUDIO_URL", urlTwo);
            Utils.exitApp();
        });
    }

    @ReactMethod
    public void clearAllNotification() {
        Utils.runSafely(() -> {
            NotificationUtils.IMPL().clearAllNotification(getCurrentActivity());
        });
    }

    @ReactMethod
    public void openStore(){// 打开商城的金币界面
        Utils.runSafely(() -> {
            WebViewActivity.startRecharge(getCurrentActivity());
        });
    }

    @ReactMethod
    public void openStoreWealth(){// 打开商城的金币界面
        Utils.runSafely(() -> {
            // Same URL pattern as openTreasureBox, with the "/wealth" path and the current token.
            WebViewActivity.startWithUrl(getCurrentActivity(),
                    ApiPaths.getBaseUrl() + "/wealth?access_token=" + GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());
        });
    }

    @ReactMethod
    public void openStoreRecharge(){// 打开商城的充值界面
        Utils.runSafely(() -> {
            WebViewActivity.startWithUrl(getCurrentActivity(),
                    ApiPaths.getBaseUrl() + "/recharge?access_token=" + GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());
        });
    }
    @ReactMethod
    public void openPayFAQ(){// 打开充值说明
        Utils.runSafely(() -> {
            // Unlike the store pages, this one gets AppParams.buildQueryString and no access
            // token.
            WebViewActivity.startWithUrl(getCurrentActivity(),
                    ApiPaths.getBaseUrl() + "/pay_faq" + AppParams.buildQueryString());
        });
    }

    @ReactMethod
    public void openCallUp(){// 打开邀请好友推荐三级内容
        Utils.runSafely(() -> {
            WebViewActivity.startWithUrl(getCurrentActivity(),
                    ApiPaths.getBaseUrl() + "/recommend?access_token=" + GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());
        });
    }

    @ReactMethod
    public void sendMessageToNative(String data) {
        Logger.warn(TAG, "" + data);
        // The filter is created only when it is still null and an activity exists; without an
        // activity, the data is still emitted with no filter registered by this call.
        if (mBridgeFilter == null && getCurrentActivity() != null) {
            mBridgeFilter = new UnifiedBridgeFilterImpl(getCurrentActivity());
        }
        if (mBridgeFilter != null) {
            // Registration runs on every message, not only when the filter is first created.
            UnifiedBridge.RegisterFilter(mBridgeFilter);
        }
        // Emission is posted to the main thread and wrapped in runSafely, so this method returns
        // before UnifiedBridge handles the data.
        MainThreadUtils.post(() -> Utils.runSafely(() -> UnifiedBridge.EmitReceive(data)));
    }

    /**
     * Unregisters and destroys the filter, then clears the field so sendMessageToNative can build
     * a new one.
     */
    public void unRegisterBridgeFilter() {
        if (mBridgeFilter != null) {
            UnifiedBridge.UnRegisterFilter(mBridgeFilter);
            mBridgeFilter.destroy();
            mBridgeFilter = null;
        }
    }

    /**
     * JS receives a map with a single "Data" key on the "ReactNativeBridge" event; delivery
     * failures are swallowed by sendEvent.
     */
    public void sendMessageToReact(String data) {
        Logger.debug("UnifiedBridge", "sendMessageToReact: " + data);
        WritableMap message = Arguments.createMap();
        message.putString("Data", data);
        sendEvent("ReactNativeBridge", message);

    }

    @ReactMethod
    public void openLeaderboard(){
        Utils.runSafely(() -> {
            WebViewActivity.startWithUrl(getCurrentActivity(),
                    ApiPaths.getBaseUrl() + "/rank" + AppParams.buildQueryString());
        });
    }

    @ReactMethod
    public void getGiftInfo(String giftId, Callback callback){
        // An empty giftId means the callback is never invoked.
        if (!TextUtils.isEmpty(giftId)){
            GiftsSupervisor.FindGiftInfoForReactNativeAsync(giftId, callback);
        }
    }

    @ReactMethod
    public void openWebView(String target) {
        if (!TextUtils.isEmpty(target)) {
            Utils.runSafely(() -> {
                // The token is appended with "?" or "&" depending on whether the target already
                // has a query, so "/page" becomes "/page?access_token=…" and "/page?a=1" becomes
                // "/page?a=1&access_token=…", each followed by AppParams.buildParamSuffix.
                String spliter = target.indexOf("?") == -1 ? "?" : "&";
                WebViewActivity.startWithUrl(getCurrentActivity(),
                        target + spliter + "access_token=" + GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());
            });
        }
    }

    @ReactMethod
    public void openWebViewWithColor(String target, String color) {
        // Builds the same URL as openWebView and also passes the color through to the page.
        if (!TextUtils.isEmpty(target)) {
            Utils.runSafely(() -> {
                String spliter = target.indexOf("?") == -1 ? "?" : "&";
                WebViewActivity.startWithUrlAndColor(getCurrentActivity(),
                        target + spliter + "access_token=" + GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix(), color);
            });
        }
    }
    /**
     * 发送消息到全局的socket里面去
     */
    @ReactMethod
    public void sendMessageToGlobalSocket(String event, String message) {
        // Hands the event and message straight to the GlobalSocketEngine singleton with no checks.
        GlobalSocketEngine.INSTANCE.sendMessage(event, message);
    }
}
