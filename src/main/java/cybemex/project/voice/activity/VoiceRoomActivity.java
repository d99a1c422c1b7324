package cybemex.project.voice.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.R;
import com.common.lifecycle.Destroyable;
import com.datasource.GlobalUserState;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.transport.TransportHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import cybemex.project.MainApplication;
import cybemex.project.common.RNActivityManager;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.SocketEvent;
import cybemex.project.common.exhibition.ExhibitionModels;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.voice.component.VoiceRoomUIController;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.dialog.VoiceDialogSendGift;
import cybemex.project.voice.dialog.VoiceLeaveDialog;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.manager.SWStyleManager;
import cybemex.project.voice.manager.VoiceEmotionManager;
import cybemex.project.voice.manager.VoiceTopicManager;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;
import cybemex.project.voice.manager.socketmanager.VoiceRoomAudioSocketManager;
import cybemex.project.voice.manager.socketmanager.VoiceRoomGameSocketManager;
import cybemex.project.voice.model.VoiceToOnlineBridgeBean;
import cybemex.project.voice.model.VoiceToRoomBridgeBean;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The voice room screen. It fills the room's data from the enter result, builds the title, seat
 * and speak areas (VoiceRoomUIController on layout_voice_room), starts the room and audio
 * connections (audio after microphone permission) and leaves the room through destroy. Shrunk to
 * the small window it finishes without leaving: the connections stay, and the room comes back
 * through the window (isFromSW).
 */
public class VoiceRoomActivity extends SafeActivity implements Destroyable {

    private static final String TAG = "VoiceRoomActivity";

    private VoiceToRoomBridgeBean mBeanData;
    private VoiceRoomUIController mController;
    private VoiceLeaveDialog mLeaveDialog;
    private RxPermissions mRxPermissions;
    /**
     * Makes destroy's leave and shutdown run at most once.
     */
    private boolean isDestroy = false;

    /**
     * The bridge bean travels through TransportHelper under TAG; identity, game type and password
     * travel as intent extras.
     */
    public static void Launch(Context context, String gameType, String pass, VoiceToRoomBridgeBean bean) {
        Intent intent = new Intent(context, VoiceRoomActivity.class);
        TransportHelper.putTransportable(TAG, bean);
        IntentDataHelper.setUserName(intent, GlobalUserState.getGlobalState().getUserName());
        IntentDataHelper.setUserId(intent, GlobalUserState.getGlobalState().getUserId());
        IntentDataHelper.setUserSex(intent, GlobalUserState.getGlobalState().getUserSex());
        IntentDataHelper.setUserToken(intent, GlobalUserState.getGlobalState().getToken());
        IntentDataHelper.setUserAvater(intent, GlobalUserState.getGlobalState().getUserIcon());
        IntentDataHelper.setGameType(intent, gameType);
        IntentDataHelper.setRoomPassword(intent, pass);
        IntentDataHelper.setUserExp(intent, GlobalUserState.getGlobalState().getUserExp());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainApplication.getInstance().isInitialized()) {
            finish();
            return;
        }
        mBeanData = (VoiceToRoomBridgeBean) TransportHelper.getTransport(TAG);
        if (mBeanData == null || mBeanData.result == null) {
            finish();
            return;
        }
        // The data must be in place before the components read it.
        initData();
        initWindow();
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_voice_room, null);
        setContentView(root);
        initView(root);
        initListener();
        if (!mBeanData.isFromSW) {
            initSocket();
        }
        ReportEventUtils.reportGameEnter();
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }

    private void initData() {
        mRxPermissions = new RxPermissions(this);
        GlobalUserState.getGlobalState().setGaming(true);
        VoiceRoomDataSourceManager.getInstance().init(getIntent(), mBeanData);
        VoiceRoomConfig.setIsSmallWindowStyle(false);
        VoiceEmotionManager.getInstance().init();
        VoiceTopicManager.getInstance().init();
        VoiceTopicManager.getInstance().getTopicList(VoiceConstants.CONFIG_AUDIO_PATH);
    }

    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private void initView(ViewGroup root) {
        mController = new VoiceRoomUIController(this, root);
        mController.init();
        mController.customBG();
        mController.updateOnLineNumber(VoiceRoomDataSourceManager.getInstance().getOnLineUsers().size());
        mController.updateMasterUI();
        // Coming back from the small window shows the messages kept meanwhile.
        if (mBeanData.isFromSW) {
            mController.restoreMessage();
        }
    }

    private void initListener() {
        mController.onBackPressed(v -> intentDestroy());
        mController.onOnLineNumberClicked(v -> showOnLineUsers(false, -1));
        // The master picked "carry up" on an empty seat: choose who goes there.
        RxHelper.create(this, VoiceEvents.CarryUpSeatEvent.class)
                .setCallback(event -> runOnUiThreadSafely(() -> showOnLineUsers(true, event.position)))
                .execute();
        RxHelper.create(this, VoiceEvents.CloseEvent.class)
                .setCallback(event -> runOnUiThreadSafely(this::destroy))
                .execute();
        // The online list follows the members as they come, go and move.
        RxHelper.create(this, VoiceEvents.MemberChangedEvent.class)
                .setCallback(event -> RxHelper.cancel(new VoiceEvents.UsersEvent(VoiceRoomDataSourceManager.getInstance().getOnLineUsers())))
                .execute();
        // The speak bar's gift button: pick whom to give to, then the gift (ExhibitionsActivity).
        RxHelper.create(this, ExhibitionModels.EmptyModel.class)
                .setCallback(event -> new VoiceDialogSendGift(this, VoiceRoomDataSourceManager.getInstance().getGiftUserList()).show())
                .execute();
        // A gift or card picked for someone in this room goes out over the room's socket.
        RxHelper.create(this, SocketEvent.SocketSendGiftEvent.class)
                .setCallback(event -> RoomSocketEngineHelper.SendGiftMessage(event.getPeer_id(), event.getGift_type(),
                        event.getSuccessCallBack()::func, event.getFailedCallBack()::func))
                .execute();
        RxHelper.create(this, SocketEvent.SocketSendCardEvent.class)
                .setCallback(event -> RoomSocketEngineHelper.SendCardMessage(event.getPeer_id(), event.getGift_type(),
                        event.getSuccessCallBack()::func, event.getFailedCallBack()::func))
                .execute();
        findViewById(R.id.iv_small_window).setOnClickListener(v -> shrinkToSmallWindow());
        // A master coming back who must hand the room over picks the new master.
        if (mBeanData.isNeedHandleOverMaster && PositionHelper.isMaster()) {
            showOnLineUsers(false, VoiceConstants.CODE_10086);
        }
    }

    private void showOnLineUsers(boolean isForceUpSeat, int newPosition) {
        VoiceOnlineUsersActivity.Launch(this, new VoiceToOnlineBridgeBean(VoiceRoomConfig.getRoomTitle(),
                VoiceRoomDataSourceManager.getInstance().getOnLineUsers(), isForceUpSeat, newPosition));
    }

    /**
     * Where the room's topics allow it, the room shrinks to the small window over the lobby: this
     * screen finishes without leaving, SWStyleManager follows the room meanwhile, a tap on the
     * window re-enters (reenter) and its close button leaves through SWStyleManager.destroyRoom.
     */
    private void shrinkToSmallWindow() {
        Activity lobby = RNActivityManager.INSTANCE.GetRNActivity();
        if (!VoiceRoomConfig.isIsSupportSW() || lobby == null) {
            ToastUtils.showShort(MessageUtils.getString(R.string.str_voice_small_window_unsupported));
            return;
        }
        VoiceRoomConfig.setIsSmallWindowStyle(true);
        RxHelper.register(SWStyleManager.getInstance());
        SWStyleManager.getInstance().init();
        EnterRoomResult.EnterRoomUserItem master = VoiceRoomDataSourceManager.getInstance().findUserByPosition(0);
        MainApplication.getInstance().getSmallWindowManager().show(lobby, master == null ? "" : master.avatar,
                v -> MainApplication.getInstance().getSocketEngine().reenterRoom(lobby, false,
                        e -> ToastUtils.showShort(e.getMessage())));
        finish();
    }

    private void initSocket() {
        VoiceRoomGameSocketManager.getInstance().Start();
        mRxPermissions.request(Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        VoiceRoomAudioSocketManager.getInstance().Start(VoiceRoomDataSourceManager.getInstance().getAudioConfig());
                    } else {
                        ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_no_record_permission));
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mController != null) {
            mController.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        intentDestroy();
    }

    /**
     * Asks before leaving.
     */
    private void intentDestroy() {
        if (mLeaveDialog != null && mLeaveDialog.isShowing()) {
            return;
        }
        mLeaveDialog = new VoiceLeaveDialog(this, MessageUtils.getString(R.string.dialog_hint),
                MessageUtils.getString(R.string.str_voice_leave_room), v -> {
            mLeaveDialog.dismiss();
            destroy();
        });
        mLeaveDialog.show();
    }

    /**
     * Leaves the room, closes both connections and the screen.
     */
    @Override
    public void destroy() {
        if (isDestroy) {
            return;
        }
        isDestroy = true;
        SWStyleManager.getInstance().leaveRoom();
        if (mController != null) {
            mController.destroy();
            mController = null;
        }
        VoiceRoomGameSocketManager.getInstance().ShutDown();
        VoiceRoomAudioSocketManager.getInstance().ShutDown(() -> runOnUiThreadSafely(this::finish));
        VoiceRoomAudioSocketManager.getInstance().destroy();
        GlobalUserState.getGlobalState().setGaming(false);
        GlobalUserState.getGlobalState().setCurGameType("");
        EventBus.getDefault().post(new FinishConversationEvent());
        ReportEventUtils.reportGameLeave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxHelper.register(this);
        if (mLeaveDialog != null && mLeaveDialog.isShowing()) {
            mLeaveDialog.dismiss();
        }
        // A room closed by finish() or the system is left as by the leave dialog; one shrunk to
        // the small window stays, and only this screen's controller goes.
        if (mController != null && VoiceRoomConfig.isIsSmallWindowStyle()) {
            mController.destroy();
            mController = null;
        } else if (mController != null) {
            destroy();
        }
    }
}
