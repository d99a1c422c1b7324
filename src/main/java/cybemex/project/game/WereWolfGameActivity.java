/*
 * Hosts a werewolf game room. Launch passes the EnterRoomResult through TransportHelper under TAG
 * and puts user data in the intent. onCreate reads the result back and runs setup in a fixed
 * order: global state, layout, game context, window flags, UI controller, event listeners,
 * microphone permission with voice engine start, and the leave-delay countdown. Leaving goes
 * through intentDestroy, which either asks for confirmation in a dialog or calls destroy directly.
 * destroy runs once: it tells the room socket to leave, tears down the context and controller, and
 * shuts the voice engine down. Only when that shutdown reports back does it finish, on the UI
 * thread, sometimes after a disconnect dialog. The back key does nothing, and the title close
 * button works only once mBackEnable is true.
 */
package cybemex.project.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.sytarex.orbit.ResultCode;
import cn.sytarex.sdk.model.User;
import cn.sytarex.support.ReportRobot;

import com.R;
import com.garteria.RxToolKit;
import com.garteria.transport.TransportHelper;
import com.common.lifecycle.Destroyable;
import com.datasource.GlobalUserState;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.UMShareAPI;

import cybemex.project.MainApplication;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.engine.OrbitEngineManager;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.SocketEvent;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.game.dialog.WereWolfHintDialog;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.game.werewolfres.GameTypeUtils;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;
import cybemex.thirdparty.leancloud.chatkit.utils.NotificationUtils;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class WereWolfGameActivity extends SafeActivity implements Destroyable {

    private static final String TAG = "WereWolfGameActivity";

    private WereWolfGameContext mWereWolfGameContext = null;
    private WereWolfGameUIController mWereWolfGameViewController = null;
    /**
     * Set at the end of destroy so later calls from onDestroy, dialogs or events do nothing.
     */
    private boolean isDestroy = false;

    private EnterRoomResult mEnterRoomResult;

    private WereWolfHintDialog mPermissionDialog = null;
    private WereWolfHintDialog mDisConnectFromRoomDialog = null;
    /**
     * Set by the werewolf reconnect-failure event and read in destroy's shutdown callback to show
     * the disconnect dialog instead of finishing at once.
     */
    private boolean mSocketReConnectFailed = false;
    /**
     * Gates the title close button. It becomes true at once for observers, or after the board
     * countdown for players.
     */
    private boolean mBackEnable = false;
    /**
     * Exit confirmation dialog. intentDestroy rebuilds it on each request so its message matches
     * the current game state.
     */
    private WereWolfHintDialog mExitDialog;
    private RxPermissions mRxPermissions;


    /**
     * The room result goes through TransportHelper keyed by TAG, not through intent extras, and
     * onCreate reads it back with the same key. The user fields are copied from GlobalUserState at
     * launch time.
     */
    public static void Launch(Context context, String gameType, String pass, EnterRoomResult result) {
        Intent intent = new Intent(context, WereWolfGameActivity.class);
        TransportHelper.putTransportable(TAG, result);
        IntentDataHelper.setUserName(intent, GlobalUserState.getGlobalState().getUserName());
        IntentDataHelper.setUserId(intent, GlobalUserState.getGlobalState().getUserId());
        IntentDataHelper.setUserSex(intent, GlobalUserState.getGlobalState().getUserSex());
        IntentDataHelper.setUserToken(intent, GlobalUserState.getGlobalState().getToken());
        IntentDataHelper.setUserAvater(intent, GlobalUserState.getGlobalState().getUserIcon());
        IntentDataHelper.setGameType(intent, gameType);
        IntentDataHelper.setRoomPassword(intent, pass);
        IntentDataHelper.setUserExp(intent, GlobalUserState.getGlobalState().getUserExp());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preInit returns true when the application is not initialized and finish() has already
        // been called, so no setup runs.
        if (!preInit()) {
            EnterRoomResult result = (EnterRoomResult) TransportHelper.getTransport(TAG);
            if (result != null) {
                mEnterRoomResult = result;
            }
            if (mEnterRoomResult == null) {
                // Without a room result nothing can be built, so destroy() sends leave, resets
                // global state and finishes after the voice engine shutdown.
                destroy();
                return;
            }
            // Order matters: the game context needs the layout root view, the UI controller needs
            // the context, and initBackEnable uses both.
            initData();
            setContentView(R.layout.layout_werewolf_game);
            initWereWolfContext();
            initWindow();
            initView();
            initListener();
            initVoiceEngine();
            initBackEnable();
            ReportEventUtils.reportGameEnter();
        }
    }

    /**
     * Returns true to mean the activity is already finishing.
     */
    private boolean preInit() {
        boolean shouldFinish = false;
        if (!MainApplication.getInstance().isInitialized()) {
            finish();
            shouldFinish = true;
        }
        return shouldFinish;
    }

    /**
     * Records the game type, gaming flag, room id and password in GlobalUserState and
     * PersonalDataHolder. destroy later clears the gaming flag, game type and personal data.
     */
    private void initData() {
        mRxPermissions = new RxPermissions(this);
        //记录当前游戏状态
        GlobalUserState.getGlobalState().setCurGameType(IntentDataHelper.getGameType(getIntent()));
        GlobalUserState.getGlobalState().setGaming(true);
        GlobalUserState.getGlobalState().setCurRoomId(mEnterRoomResult.room.room_id);
        NotificationUtils.IMPL().clearAllNotification(this);
        PersonalData data = new PersonalData();
        data.setCurPassword(mEnterRoomResult.room.password);
        data.setRoomId(mEnterRoomResult.room.room_id);
        GlobalUserState.getGlobalState().setPassword(mEnterRoomResult.room.password);
        GlobalUserState.getGlobalState().setCurRoomId(mEnterRoomResult.room.room_id);
        PersonalDataHolder.setPersonalData(data);
    }

    private void initWereWolfContext() {
        mWereWolfGameContext = new WereWolfGameContext(
                this,
                (ViewGroup) findViewById(R.id.id_werewolf_game_root),
                mEnterRoomResult);
        // Lets the game context close the activity: b true asks for confirmation through the exit
        // dialog, b false destroys at once.
        mWereWolfGameContext.bindDestroyFatherAction(b -> {
            intentDestroy(b);
        });
    }

    private void initWindow() {
        // Keeps the screen on and shows the room over the lock screen while the game runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    private void initView() {
        mWereWolfGameViewController = new WereWolfGameUIController(mWereWolfGameContext);
        // Close taps are ignored until initBackEnable enables leaving.
        mWereWolfGameViewController.setTitleCloseAction(view -> {
            if (mBackEnable) {
                intentDestroy(true);
            }
        });
    }


    @Override
    protected void onActivityWindowInitFinish() {

    }

    private void initListener() {
        //麦克风权限问题
        RxToolKit.Build(this, ResultCode.class).action(result -> {
            // The dialog work is posted through the game context's check() handler rather than run
            // in the event callback.
            mWereWolfGameContext.check().post(() -> {
                switch (result.getCode()) {
                    // -1 comes from onAudioPermissionResult when RECORD_AUDIO is denied; -2 is
                    // handled the same way.
                    case -2:
                    case -1:
                        if (mPermissionDialog == null) {
                            buildPermissionDialogCaseNoPermission();
                            mPermissionDialog.showDialog(0);
                        } else {
                            // a permission dialog is already visible, nothing more to do
                            if (mPermissionDialog.isShowing()) {
                                // break leaves the switch, so the failure report below is not sent
                                // again while the dialog is up.
                                break;
                            }
                            // A new dialog is built each time so its message reflects whether a
                            // game is running now.
                            buildPermissionDialogCaseNoPermission();
                            mPermissionDialog.showDialog(0);
                        }
                        ReportRobot.robot.report("AUDIO_PERMISSION_FAIL_ALL");
                        break;
                    default:
                        break;
                }
            });
        }).register();
        RxToolKit.Build(this, SocketEvent.ReConnectedFailedEvent.class).filter(reConnectedFailedEvent -> {
            // Only failures whose intent is werewolf close this room.
            return TextUtils.equals(reConnectedFailedEvent.getIntent(), "werewolf");
        }).action(reConnectedFailedEvent -> {
            // The flag must be set before destroy runs so the shutdown callback shows the
            // disconnect dialog.
            mSocketReConnectFailed = true;
            intentDestroy(false);
        }).register();
    }

    /**
     * Both buttons act alike: during a game they only dismiss, leaving the player in without a
     * microphone; before a game they dismiss and leave the room.
     */
    private void buildPermissionDialogCaseNoPermission() {
        WereWolfHintDialog dialog = new WereWolfHintDialog(this);
        dialog.setHintTitle(MessageUtils.getString(R.string.dialog_hint))
                .setHintMessage(mWereWolfGameContext.isGaming() ? MessageUtils.getString(R.string.audio_permission_error_in_gaming)
                        : MessageUtils.getString(R.string.audio_permission_error_not_in_gaming))
                .setDismissWhenCountDownFinish(false)
                .setEnableLeftWhenCounting(true)
                .setEnableRightWhenCounting(true)
                .setLeftOnClick(view -> {
                    if (mWereWolfGameContext.isGaming()) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        intentDestroy(false);
                    }
                })
                .setRightOnClick(view -> {
                    if (mWereWolfGameContext.isGaming()) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        intentDestroy(false);
                    }
                });
        mPermissionDialog = dialog;
    }

    private void initVoiceEngine() {
        // onError and onCompleted are empty, so a failing permission request starts nothing and
        // shows no dialog.
        mRxPermissions.request(Manifest.permission.RECORD_AUDIO)
                .onBackpressureBuffer()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean o) {
                        onAudioPermissionResult(o);
                    }
                });
    }

    /**
     * When granted, it starts the Orbit voice engine for this room's media server and marks the
     * game lifecycle as entered. When denied, it emits ResultCode -1, which initListener turns
     * into the permission dialog.
     */
    private void onAudioPermissionResult(Boolean result) {
        if (result) {
            User user = new User();
            // The engine user name is the fixed build tag, with -x86 appended when CPU_ABI
            // contains 86, then an underscore and the user name. Example: user Ann on an x86
            // device gives tag-x86_Ann.
            user.setName((Build.CPU_ABI.contains("86") ? "1.3.0508" + "-x86" : "1.3.0508")
                    + "_" + GlobalUserState.getGlobalState().getUserName());
            user.setID(GlobalUserState.getGlobalState().getUserId());
            OrbitEngineManager.INSTANCE.start(WereWolfGameActivity.this, mWereWolfGameContext.getRoomId(), mEnterRoomResult.media_server, user);
            MainApplication.getInstance().getGameLifecycle().onEnter();
        } else {
            ResultCode resultCode = new ResultCode(-1);
            RxToolKit.Emit(resultCode);
        }
    }

    /**
     * Observers may leave at once. Players wait the number of seconds GameTypeUtils returns for
     * the seated count; the *1 leaves it unchanged. The controller shows that countdown, and a
     * post delayed by countDown*1000 ms enables leaving, so a value of 3 waits 3000 ms. A value of
     * zero or less enables leaving immediately.
     */
    private void initBackEnable() {
        if (mWereWolfGameContext.isObserver()) {
            mBackEnable = true;
        } else {
            int countDown = GameTypeUtils.getWolfCountByPlayers(mWereWolfGameContext.getSitedPositionsSize()) * 1;
            if (countDown > 0) {
                if (mWereWolfGameViewController != null) {
                    mWereWolfGameViewController.setBoardCountDown(countDown);
                }
                if (mWereWolfGameContext != null) {
                    mWereWolfGameContext.post(() -> {
                        mBackEnable = true;
                    }, countDown * 1000);
                }
            } else {
                mBackEnable = true;
            }
        }
    }


    /**
     * Overridden without calling super, so the back key never closes the room; only the title
     * close button or game events do.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        // Open dialogs are dismissed and RxToolKit subscriptions removed after super.finish(), so
        // no dialog or listener outlives the activity.
        super.finish();
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
        }
        if (mDisConnectFromRoomDialog != null && mDisConnectFromRoomDialog.isShowing()) {
            mDisConnectFromRoomDialog.dismiss();
        }
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        RxToolKit.UnRegister(this);
    }

    @Override
    protected void onDestroy() {
        // A room closed without destroy() (finish() or the system) is left as by the close button:
        // leave, the game context and the UI controller's subscriptions end, the gaming flag
        // clears.
        super.onDestroy();
        // destroy() nulls the game context, so a non-null value here means the room was not yet
        // torn down.
        if (mWereWolfGameContext != null) {
            destroy();
        }
        RxToolKit.UnRegister(this);
    }

    /**
     * hint false destroys at once. hint true shows a confirmation with a message chosen by state:
     * a dead player in a game, a living player in a game, or otherwise (observer or no game
     * running). The two in-game dialogs pass 5 to showDialog, the other passes 0. Confirm destroys
     * and cancel only dismisses.
     */
    public void intentDestroy(boolean hint) {
        if (!hint) {
            destroy();
        } else {
            if (mExitDialog == null) {
                if (mWereWolfGameContext.isGaming() && !mWereWolfGameContext.isObserver()) {
                    if (mWereWolfGameContext.isDead()) {
                        mExitDialog = new WereWolfHintDialog(this,
                                WereWolfStringUtils.getString(R.string.dialog_hint),
                                WereWolfStringUtils.getString(R.string.leave_dead),
                                view -> {
                                    if (mExitDialog != null) {
                                        mExitDialog.dismiss();
                                    }
                                    destroy();
                                },
                                view -> {
                                    if (mExitDialog != null) {
                                        mExitDialog.dismiss();
                                    }
                                });
                        mExitDialog.showDialog(5);
                    } else {
                        mExitDialog = new WereWolfHintDialog(this,
                                WereWolfStringUtils.getString(R.string.dialog_hint),
                                WereWolfStringUtils.getString(R.string.leave_notdead_in_game),
                                view -> {
                                    if (mExitDialog != null) {
                                        mExitDialog.dismiss();
                                    }
                                    destroy();
                                },
                                view -> {
                                    if (mExitDialog != null) {
                                        mExitDialog.dismiss();
                                    }
                                });
                        mExitDialog.showDialog(5);
                    }
                } else {
                    mExitDialog = new WereWolfHintDialog(this,
                            WereWolfStringUtils.getString(R.string.dialog_hint),
                            WereWolfStringUtils.getString(R.string.leave_notdead_not_in_game),
                            view -> {
                                if (mExitDialog != null) {
                                    mExitDialog.dismiss();
                                }
                                destroy();
                            },
                            view -> {
                                if (mExitDialog != null) {
                                    mExitDialog.dismiss();
                                }
                            });
                    mExitDialog.showDialog(0);
                }
            } else {
                // An existing dialog is dismissed and dropped, then the method calls itself once.
                // mExitDialog is now null, so it builds a fresh dialog for the current state
                // without recursing again.
                if (mExitDialog.isShowing()) {
                    mExitDialog.dismiss();
                }
                mExitDialog = null;
                intentDestroy(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the UMeng share SDK so flows it started from this room can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        // Runs once. It sends leave to the room socket, reports the leave, tears down the context
        // and controller, then requests voice engine shutdown. The global state reset below runs
        // right away, without waiting for that shutdown.
        if (!isDestroy) {
            //取消游戏监听
            RoomSocketEngineHelper.INSTANCE.nativeRequestMessage("leave", null, null, null);
            RoomSocketEngineHelper.userLeaveReportRN();
            Log.i(TAG, "begin destroy: ");
            if (mWereWolfGameContext != null) {
                mWereWolfGameContext.destroy();
                mWereWolfGameContext = null;
            }
            if (mWereWolfGameViewController != null) {
                mWereWolfGameViewController.destroy();
                mWereWolfGameViewController = null;
            }
            // Finishing waits for the voice engine to report shutdown. After a failed reconnect,
            // the user must first close the disconnect dialog, and both its buttons finish.
            OrbitEngineManager.INSTANCE.shutDown(() -> {
                WereWolfGameActivity.this.runOnUiThreadSafely(() -> {
                    if (mSocketReConnectFailed) {
                        mDisConnectFromRoomDialog = new WereWolfHintDialog(this);
                        mDisConnectFromRoomDialog
                                .setHintTitle(WereWolfStringUtils.getString(R.string.dialog_hint))
                                .setHintMessage(WereWolfStringUtils.getString(R.string.you_have_been_disconnected))
                                .setEnableRightWhenCounting(true)
                                .setEnableLeftWhenCounting(true)
                                .setDismissWhenCountDownFinish(false)
                                .setLeftOnClick(view -> {
                                    mDisConnectFromRoomDialog.dismiss();
                                    finish();
                                })
                                .setRightOnClick(view -> {
                                    mDisConnectFromRoomDialog.dismiss();
                                    finish();
                                }).showDialog(0);
                    } else {
                        finish();
                    }
                });
            });

            MainApplication.getInstance().getGameLifecycle().onLeave();
            isDestroy = true;
            GlobalUserState.getGlobalState().setGaming(false);
            GlobalUserState.getGlobalState().setCurGameType("");
            // The conversation-finish event is sent on both EventBus and RxToolKit, so subscribers
            // of either bus receive it.
            EventBus.getDefault().post(new FinishConversationEvent());
            RxToolKit.Emit(new FinishConversationEvent());
            ReportEventUtils.reportGameLeave();
            PersonalDataHolder.setPersonalData(null);
        }

    }
}
