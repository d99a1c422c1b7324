/*
 * Holds the client-side state of one werewolf room and turns server messages into state changes
 * and listener callbacks. Room, seat, role and day/night fields are first filled from the
 * EnterRoomResult, then kept current by func. func receives each ServerMessageEvent, runs it in a
 * runnable posted through mSafeHandler, updates the seat maps and flags, and calls the matching
 * handleX method. Each handleX offers the event to the registered GameEventAdapter list, while
 * ProcessListener hooks bracket every message. Seats are 1-based here, converted from the server's
 * 0-based positions, and destroy tears everything down once.
 */
package cybemex.project.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.R;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.utils.IoUtils;
import com.common.lifecycle.Destroyable;
import com.toolkit.callback.ValueCallback;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.sytarex.support.JsonUtils;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.engine.OrbitEngineManager;
import cybemex.project.common.engine.RoomEngineCallback;
import cybemex.project.MainApplication;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.ServerEvent;
import cybemex.project.common.event.SocketEvent;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.model.ApplyResult;
import cybemex.project.common.model.AssginedRoleResult;
import cybemex.project.common.model.CheckResult;
import cybemex.project.common.model.DeathInfo;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.LinkResult;
import cybemex.project.common.model.LockResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.common.model.WakeToKillResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.game.dialog.WereWolfHintDialog;
import cybemex.project.game.model.SelectCandidate;
import cybemex.project.game.model.WereWolfExchange;
import cybemex.project.game.model.WereWolfExchangeResult;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;
import cybemex.project.game.model.WereWolfObserverMember;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSpeechResult;

import org.json.JSONObject;

/**
 * Extends GameEventAdapter so it exposes the same handleX signatures it forwards to its own
 * adapter list, implements ValueCallback<ServerMessageEvent> so RxHelper can hand server messages
 * to func, and implements Destroyable so the owner can end it through destroy.
 */
public class WereWolfGameContext extends GameEventAdapter implements ValueCallback<ServerMessageEvent>, Destroyable {

    /**
     * These three caps are only handed out through their getters; the code here does not enforce
     * them on any queue itself.
     */
    private int mWereWolfMessageMaxCount = 300;//狼人杀允许队列中的最大数目
    private int mWereWolfPlayerMessageMaxCount = 200;//玩家允许队列中的最大数目
    private int mWereWolfObserverMessageMaxCount = 100;
    private static final String TAG = "WereWolfGameContext";

    //SafeHandler
    private SafeHandler mSafeHandler = new SafeHandler();

    //status
    private boolean isDestroy = false;//当前是否已经被销毁

    //Data Source
    private String mGameType = "";//当前的游戏类型
    /**
     * Replaced again only by restore_room, which reads room_info.room_id.
     */
    private String mRoomId = "";//当前的roomId
    /**
     * Kept in step with the global password stores through updateRoomPassword whenever it changes,
     * on entry, update_config, change_password and restore_room.
     */
    private String mPassword = "";//当前的password
    /**
     * Starts true and is only flipped by audio server events, action 1 setting false and action 0
     * setting true, so isAudioDisconnect reports true until the first connect event arrives.
     */
    private boolean mAudioDisconnect = true;//当前音频是否已经断开
    /**
     * Seat count of a room; seat numbers run 1 to 12, so getUnLockPosition starts from that range
     * and getGameMember returns null for any number above it.
     */
    private static final int MAX_POSITIONS = 12;

    private boolean mSocketDisconnect = false;

    //client data source
    private boolean isRoomOwner = false;//用户是否是房主
    /**
     * Set true by start, false by game_over, and overwritten from room_info.isPlaying on
     * restore_room; up_seat and down_seat are ignored while it is true.
     */
    private boolean isGaming = false;//当前是否正在游戏
    /**
     * True from sunset until sunup, or as given by day_info on restore; while true, gift and card
     * sends are refused with a toast instead of going to the server.
     */
    private boolean isSunSet = false;//当前是否处于黑夜
    /**
     * Own death flag, set by death_info, vote_result, take_away_result, boom, boom_away_result and
     * restore when the own seat is hit, and cleared by start and game_over.
     */
    private boolean isDead = false;//自己当前是否已经死亡
    /**
     * Tracks only the own seat: prepare and unprepare touch it just when their position equals
     * mPersonalPosition, start clears it and restore copies it from the own user entry.
     */
    private boolean isPrepare = false;//当前是否已经预备
    private boolean isCanCutSpeak = true;//当前房间是否支持插话
    private boolean isObserver = false;//当前是否是旁观者
    /**
     * 1-based seat, or 1-based observer position while isObserver is true; -1 until initEnterData
     * adds one to the server position, and moved later by up_seat, down_seat and restore_room.
     */
    private int mPersonalPosition = -1;//当前用户的位置
    /**
     * 1-based seat of the current speaker as set by speech; start, sunset, vote, boom and
     * game_over reset it to -1, and restore takes it from speech_info.
     */
    private int mCurSpeechPosition = -1;//当前正在发言的位置
    /**
     * Title and type below change together on export and restore_room and are read back through
     * getCurCallTitle and getCurCallType.
     */
    private String mCurCallTitle = "";//当前的标题
    private String mCurCallType = "";//当前的广播类型
    /**
     * Role string from assigned_role or restore game_info; start and game_over reset it to an
     * empty string, and isWolfRole and orbitEngineAble compare it against fixed role names.
     */
    private String mSelfRole = "";//当前自己的角色
    /**
     * Keyed by 1-based seat number; restore_room builds a new SparseArray and swaps it in instead
     * of editing this one, so code must read the field again after a restore.
     */
    private SparseArray<WereWolfGameMember> mRoomMembers = new SparseArray<>();//房间内部的紧凑型position队列
    /**
     * Keyed by 1-based observer position, the server's 0-based position plus one, the same
     * conversion as seats.
     */
    private SparseArray<WereWolfObserverMember> mRoomObserverMembers = new SparseArray<>();//观察者队列
    /**
     * Holds the server's 0-based positions, unlike the 1-based seat keys, so positionIsLocked and
     * getUnLockPosition shift by one; lock and restore_room replace the whole list reference.
     */
    private List<Integer> mRoomLockedPosition = new ArrayList<>();//房间内部所有被锁的位置

    //Listener
    private List<GameEventAdapter> mProcessManager = new ArrayList<>(0);//游戏中消息结果的监听器
    /**
     * onProcessStart runs before a message's switch, onProcessEnd after it and onProcessError when
     * func catches an exception; each walk stops at the first listener returning true.
     */
    private List<ProcessListener> mProcessLifeCycleManager = new ArrayList<>(0);//游戏每一个消息结果的生命周期调用
    /**
     * Objects stored under string tags so collaborators can share them through addService and
     * getService; putting the same tag again overwrites it, and destroy empties the map through
     * clearService.
     */
    private Map<String, Object> mInnerServiceMap = new HashMap<>();//内部的计时器，用于进行计时操作
    /**
     * Invoked with false when the own seat is kicked out and when the inactivity dialog's leave
     * button or countdown ends; destroy nulls it, so later triggers do nothing.
     */
    private ValueCallback<Boolean> mDestroyFatherAction = null;//关闭父亲的函数，告诉父亲自己需要关闭了

    //Android Instance
    private Context mContext;
    /**
     * Same object as mContext; both are nulled by destroy, so getActivity and getAndroidContext
     * return null afterwards.
     */
    private Activity mActivity;
    /**
     * Starts as enterRoomResult.room.config and is replaced by update_config and restore_room, so
     * getRoomConfig and getRoomCallConfig can return different objects over time.
     */
    private EnterRoomResult.RoomConfig mRoomConfig;//房间的config，抽取到一起给外面使用使得外面更加的方面使用
    /**
     * destroy removes every child view of this root and then drops the reference.
     */
    private ViewGroup mGameRootView;//游戏的根View

    /**
     * Read only while the constructor seeds state through initEnterData; destroy nulls it.
     */
    private EnterRoomResult mEnterRoomResult;
    /**
     * Receives start, assigned_role, sunset, sunup, vote, link, boom, restore and game_over before
     * listeners do; destroy destroys and nulls it.
     */
    private WereWolfBackGroundMusicManager mBackGroundMusicManager;

    /**
     * Seeds fields from enterRoomResult, then subscribes to events, then builds the music manager;
     * enterRoomResult.room.config is read outside any try, so it must be non-null.
     */
    public WereWolfGameContext(Activity context, ViewGroup rootView, EnterRoomResult enterRoomResult) {
        mContext = context;//一定要是ACTIVITY
        mActivity = context;//唯一引入Activity的地方
        mEnterRoomResult = enterRoomResult;
        mRoomConfig = mEnterRoomResult.room.config;//需要区分一下房间的config
        mGameRootView = rootView;
        // A failure while seeding is printed rather than thrown, leaving fields set before the
        // failure in place and the rest at defaults, so the context still subscribes and works
        // with partial state.
        try {
            initEnterData();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Runs after seeding so that message handling starts from the seat maps and flags taken
        // from the enter result.
        initListener();

        mBackGroundMusicManager = new WereWolfBackGroundMusicManager(this);
    }

    /**
     * Copies room identity and seats from the enter result; every server position is shifted by
     * one so that seats are 1-based, e.g. server position 0 becomes seat 1.
     */
    private void initEnterData() {
        mGameType = mEnterRoomResult.room.config.type;
        mRoomId = mEnterRoomResult.room.room_id;
        mPassword = mEnterRoomResult.room.password;

        // Pushes the password to PersonalDataHolder and GlobalUserState, turning null or empty
        // into an empty string.
        updateRoomPassword(mPassword);
        mPersonalPosition = mEnterRoomResult.position + 1;
        isCanCutSpeak = mEnterRoomResult.room.config.can_cut_speaker;
        // users is keyed by the server's 0-based seat; each entry becomes a member under key plus
        // one, e.g. key 4 is stored as seat 5.
        Set<Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem>> entrySets = mEnterRoomResult.room.users.entrySet();
        for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> item : entrySets) {
            int position = item.getKey() + 1;
            EnterRoomResult.EnterRoomUserItem value = item.getValue();
            // Only the own entry decides isRoomOwner; other members carry their own master flag
            // inside the object built by FromEnterRoomResult.
            if (position == mPersonalPosition) {
                //room数据
                isRoomOwner = value.is_master;
            }
            mRoomMembers.put(position, WereWolfGameMember.FromEnterRoomResult(value));
        }

        // Observers are read in their own try, so a missing or malformed observers map does not
        // stop title, type, locks and the observer flag from being set below.
        try {
            Set<Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem>> observers = mEnterRoomResult.room.observers.entrySet();
            for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> item : observers) {
                int position = item.getKey() + 1;//服务器的位置就是从0开始的
                EnterRoomResult.EnterRoomUserItem value = item.getValue();
                mRoomObserverMembers.put(position, WereWolfObserverMember.TurnIntoWereWolfObserverMember(value));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        mCurCallTitle = mEnterRoomResult.room.title;
        mCurCallType = mEnterRoomResult.room.export_type;

        // Takes the list object from the enter result itself, so later in-place sorts by
        // getLockPositions reorder that same list.
        mRoomLockedPosition = mEnterRoomResult.room.locked_positions;

        isObserver = mEnterRoomResult.is_observer;
    }

    private void initListener() {
        //注册基本的游戏消息监听器
        RxHelper.create(this, ServerMessageEvent.class)
                .setCallback(this)
                .execute();
        //注册音频的SOCKET的监听器
        initAudioSocketListener();
        //注册游戏的SOCKET监听器
        initGameSocketListener();
        //注册游戏的发送礼物监听器
        initSocketSendGiftListener();
        // the room's messages held back since the enter are handed on once it listens
        MainApplication.getInstance().getSocketEngine().start();
    }

    /**
     * Only SocketConnectStateEvent with intent "werewolf" gets through; action 2 counts as
     * connect, action 1 as disconnect and any other action is ignored.
     */
    private void initGameSocketListener() {
        RxHelper.create(this, SocketEvent.SocketConnectStateEvent.class)
                .setFilter(event -> {
                    return TextUtils.equals(event.getIntent(), "werewolf");
                })
                .setCallback(event -> {
                    // The work is posted through mSafeHandler so listener callbacks run the same
                    // way as message handling in func.
                    post(() -> {
                        switch (event.getAction()) {
                            case 2://SOCKET_CONNECT
                                Logger.d(TAG, "SOCKET_CONNECT");
                                mSocketDisconnect = false;
                                // Walks adapters in registration order and stops at the first
                                // returning true; there is no per-listener catch here, so an
                                // exception leaves the rest of the runnable.
                                for (GameEventAdapter item : mProcessManager) {
                                    boolean result = item.handleGameSocketConnect();
                                    if (result) {
                                        break;
                                    }
                                }
                                break;
                            case 1://SOCKET_DISCONNECT
                                Logger.d(TAG, "SOCKET_DISCONNECT");
                                mSocketDisconnect = false;
                                // RxHelper.cancel is called with a SpeakViewEvent(1) before any
                                // adapter hears of the disconnect.
                                RxHelper.cancel(new ViewEvent.SpeakViewEvent(1));
                                for (GameEventAdapter item : mProcessManager) {
                                    boolean result = item.handleGameSocketDisconnect();
                                    if (result) {
                                        break;
                                    }
                                }
                                break;
                        }
                    });
                })
                .execute();
    }

    /**
     * Audio events are not filtered by intent, unlike the game socket; action 0 is a disconnect
     * and action 1 a connect, other actions are ignored.
     */
    private void initAudioSocketListener() {
        RxHelper.create(this, ServerEvent.AudioServerEvent.class)
                .setCallback(event -> {
                    post(() -> {
                        switch (event.getAction()) {
                            case 0://音频断开
                                // The flag changes before adapters are called, so
                                // isAudioDisconnect already reports the new state inside their
                                // callbacks.
                                mAudioDisconnect = true;
                                RxHelper.cancel(new ViewEvent.SpeakViewEvent(1));
                                for (GameEventAdapter item : mProcessManager) {
                                    boolean result = item.handleAudioSocketDisConnect();
                                    if (result) {
                                        break;
                                    }
                                }
                                break;
                            case 1://音频连接
                                mAudioDisconnect = false;
                                for (GameEventAdapter item : mProcessManager) {
                                    boolean result = item.handleAudioSocketConnect();
                                    if (result) {
                                        break;
                                    }
                                }
                                break;
                        }
                    });
                })
                .execute();
    }

    /**
     * Gift sending is refused during night with a toast; by day it goes to RoomSocketEngineHelper,
     * and its result is reposted through mSafeHandler to whichever callback the event carries,
     * skipping null ones.
     */
    private void initSocketSendGiftListener() {
        RxHelper.create(this, SocketEvent.SocketSendGiftEvent.class)
                .setCallback(event -> {
                    post(() -> {
                        // isSunSet is read inside the posted runnable, so the check uses the day
                        // or night state at run time, not at event time.
                        if (isSunSet()) {
                            RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_sunset_gift_button_text)).run();
                        } else {
                            // Both the success and failure results are posted again through
                            // mSafeHandler rather than called on the thread that delivered them.
                            RoomSocketEngineHelper.SendGiftMessage(event.getPeer_id(), event.getGift_type(), (check) -> {
                                mSafeHandler.postSafely(() -> {
                                    if (event.getSuccessCallBack() != null) {
                                        event.getSuccessCallBack().func(check);
                                    }
                                });
                            }, (error) -> {
                                mSafeHandler.postSafely(() -> {
                                    if (event.getFailedCallBack() != null) {
                                        event.getFailedCallBack().func(error);
                                    }
                                });
                            });
                        }
                    });
                })
                .execute();
        // Card events follow the same rules as gifts, including the same night toast text, but are
        // sent through SendCardMessage.
        RxHelper.create(this, SocketEvent.SocketSendCardEvent.class)
                .setCallback(event -> {
                    post(() -> {
                        if (isSunSet()) {
                            RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_sunset_gift_button_text)).run();
                        } else {
                            RoomSocketEngineHelper.SendCardMessage(event.getPeer_id(), event.getGift_type(), (check) -> {
                                mSafeHandler.postSafely(() -> {
                                    if (event.getSuccessCallBack() != null) {
                                        event.getSuccessCallBack().func(check);
                                    }
                                });
                            }, (error) -> {
                                mSafeHandler.postSafely(() -> {
                                    if (event.getFailedCallBack() != null) {
                                        event.getFailedCallBack().func(error);
                                    }
                                });
                            });
                        }
                    });
                })
                .execute();

    }

    /**
     * The try wraps the whole loop, so an exception from one ProcessListener also skips the
     * listeners after it; it is printed, not rethrown, and func still goes on into its switch.
     */
    private void processStart(String event, JSONObject payload) {
        try {
            for (ProcessListener listener : mProcessLifeCycleManager) {
                if (listener.onProcessStart(event, payload)) {
                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Called after the switch for every event type except up_seat and down_seat while gaming,
     * which return early, and any event whose handling throws.
     */
    private void processEnd(String event, JSONObject payload) {
        try {
            for (ProcessListener listener : mProcessLifeCycleManager) {
                if (listener.onProcessEnd(event, payload)) {
                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Receives the exception that ended func's handling; exceptions already caught inside dispatch
     * methods, processStart or processEnd never reach it.
     */
    private void processError(Exception e) {
        try {
            for (ProcessListener listener : mProcessLifeCycleManager) {
                if (listener.onProcessError(e)) {
                    break;
                }
            }
        } catch (Exception obj) {
            ThrowableExtension.printStackTrace(obj);
        }
    }


    /**
     * Fluent guard for callers, e.g. ctx.check().getRoomId(); after destroy it throws
     * IllegalArgumentException instead of returning the context.
     */
    public WereWolfGameContext check() {
        if (isDestroy) throw new IllegalArgumentException("Game Context is Destroy");
        return this;
    }

    public void trusteeShipOrbit(RoomEngineCallback engineCallback) {
    }

    /**
     * true opens the speaker; false closes it only for roles other than werewolf, werewolf_king
     * and demon, e.g. with mSelfRole "demon" a sunset leaves the speaker as it was.
     */
    public void orbitEngineAble(boolean able) {
        if (able) {
            OrbitEngineManager.INSTANCE.openSpeaker();
        } else {
            if (TextUtils.equals(this.mSelfRole, "werewolf_king")
                    || TextUtils.equals(this.mSelfRole, "werewolf")
                    || TextUtils.equals(this.mSelfRole, "demon")) {
                return;
            }
            OrbitEngineManager.INSTANCE.closeSpeaker();
        }
    }

    public Context getAndroidContext() {
        return mContext;
    }

    public View getGameRootView() {
        return mGameRootView;
    }

    public String getGameType() {
        return mGameType;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isAudioDisconnect() {
        return mAudioDisconnect;
    }

    public int getCurSpeechPosition() {
        return mCurSpeechPosition;
    }


    /**
     * Every runnable the context schedules goes through mSafeHandler, which destroy releases.
     */
    public void post(Runnable runnable, long delayTime) {
        mSafeHandler.postDelaySafely(runnable, delayTime);
    }

    /**
     * Takes back a runnable given to either post method before it runs.
     */
    public void remove(Runnable runnable) {
        mSafeHandler.removeCallbacks(runnable);
    }

    /**
     * Same as the delayed form with zero delay, so the runnable still goes through the handler
     * instead of running inline.
     */
    public void post(Runnable runnable) {
        post(runnable, 0L);
    }

    /**
     * Null and already registered adapters are ignored; registration order is priority order,
     * since an earlier adapter returning true keeps the event from later ones.
     */
    public void registerProcessListener(GameEventAdapter adapter) {
        if (adapter != null && !mProcessManager.contains(adapter)) {
            mProcessManager.add(adapter);
        }
    }

    /**
     * Dispatch loops walk this list with for-each, so removing or adding from inside a handleX
     * callback changes the list under the loop's ArrayList iterator, which may throw
     * ConcurrentModificationException.
     */
    public void unRegisterProcessListener(GameEventAdapter adapter) {
        if (adapter != null && mProcessManager.contains(adapter)) {
            mProcessManager.remove(adapter);
        }
    }

    /**
     * Reads export_request from whatever config is current, which update_config and restore_room
     * can replace.
     */
    public EnterRoomResult.ExportConfig getRoomCallConfig() {
        return this.mRoomConfig.export_request;
    }

    public EnterRoomResult.RoomConfig getRoomConfig() {
        return this.mRoomConfig;
    }

    public int getPersonalPosition() {
        return this.mPersonalPosition;
    }

    public boolean isRoomOwner() {
        return this.isRoomOwner;
    }

    public String getCurCallTitle() {
        return this.mCurCallTitle;
    }

    public String getCurCallType() {
        return this.mCurCallType;
    }

    public boolean isGaming() {
        return this.isGaming;
    }

    public boolean isSunSet() {
        return this.isSunSet;
    }

    public boolean isDead() {
        return this.isDead;
    }

    public boolean isPrepare() {
        return this.isPrepare;
    }

    public boolean isCanCutSpeak() {
        return isCanCutSpeak;
    }

    public boolean isObserver() {
        return isObserver;
    }

    public String getSelfRole() {
        return mSelfRole;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Visits seated members in ascending seat order, skipping null entries.
     */
    public void travelRoomMembers(ValueCallback<WereWolfGameMember> callback) {
        travelSparseArray(mRoomMembers, callback);
    }

    public void travelRoomObserverMembers(ValueCallback<WereWolfObserverMember> callback) {
        travelSparseArray(mRoomObserverMembers, callback);
    }

    /**
     * Size is read once and entries are fetched by index, so the callback must not add or remove
     * entries of the same array; a null array or callback does nothing and null values are
     * skipped.
     */
    public <T> void travelSparseArray(SparseArray<T> sparseArray, ValueCallback<T> callback) {
        if (sparseArray == null) return;
        for (int i = 0, size = sparseArray.size(); i < size; i++) {
            final int key = sparseArray.keyAt(i);
            T obj = sparseArray.get(key);
            if (obj != null && callback != null) {
                callback.func(obj);
            }
        }
    }

    /**
     * Takes a 1-based seat; numbers above 12 give null at once, and any absent key, such as 0 or
     * -1, also gives null from the SparseArray.
     */
    public WereWolfGameMember getGameMember(int position) {
        if (position > MAX_POSITIONS) {
            return null;
        }
        return mRoomMembers.get(position);
    }

    /**
     * Looks up by 1-based observer position, not by user id.
     */
    public WereWolfObserverMember getObserverMember(int position) {
        return mRoomObserverMembers.get(position);
    }

    /**
     * Linear scan by memberId returning the first match, or null when there are no observers or
     * none match.
     */
    public WereWolfObserverMember getObserverMember(String userId) {
        if (mRoomObserverMembers == null || mRoomObserverMembers.size() == 0) {
            return null;
        }
        for (int i = 0; i < mRoomObserverMembers.size(); i++) {
            int key = mRoomObserverMembers.keyAt(i);
            WereWolfObserverMember member = mRoomObserverMembers.get(key);
            if (member == null) continue;
            if (TextUtils.equals(member.memberId, userId)) {
                return member;
            }
        }
        return null;
    }


    /**
     * Holds one parent action; each call replaces the previous one.
     */
    public void bindDestroyFatherAction(ValueCallback<Boolean> callback) {
        this.mDestroyFatherAction = callback;
    }

    /**
     * Converts the 1-based seat back to the server's 0-based form, e.g. seat 3 counts as locked
     * when the list holds 2.
     */
    public boolean positionIsLocked(int position) {
        return mRoomLockedPosition.contains(position - 1);
    }

    public int getWereWolfMessageMaxCount() {
        return mWereWolfMessageMaxCount;
    }


    public int getmWereWolfPlayerMessageMaxCount() {
        return mWereWolfPlayerMessageMaxCount;
    }


    public int getmWereWolfObserverMessageMaxCount() {
        return mWereWolfObserverMessageMaxCount;
    }

    /**
     * Counts entries in the seat map, i.e. occupied seats.
     */
    public int getSitedPositionsSize() {

        return mRoomMembers.size();
    }


    public int getObserverMembersCount() {
        return mRoomObserverMembers.size();
    }

    /**
     * Sorts the stored list in place and returns that same list, so changes by the caller change
     * the context's locks; values stay 0-based.
     */
    public List<Integer> getLockPositions() {
        Collections.sort(mRoomLockedPosition);
        return mRoomLockedPosition;
    }

    /**
     * 获得没有上锁且没有人坐的位置数目
     *
     * @return 没有上锁且没有人坐的位置数目
     */
    public int getUnLockPositionsSize() {
        // Derived from counts alone, e.g. 12 seats with 2 locked and 5 occupied gives 5.
        return MAX_POSITIONS - getLockPositionsSize() - getSitedPositionsSize();
    }


    /**
     * 获得没有上锁且没有人坐的位置
     *
     * @return 没有上锁且没有人坐的位置
     */
    public List<Integer> getUnLockPosition() {
        // Starts from every seat 1 to 12, then removes locked seats and occupied seats.
        List<Integer> result = new ArrayList<>();
        for (int i = 1; i <= MAX_POSITIONS; i++) {
            result.add(new Integer(i));
        }
        for (Integer item : mRoomLockedPosition) {
            // Passing an Integer object makes List call remove(Object); a bare int would call
            // remove(int index) and drop by index instead, e.g. locked position 0 removes seat 1.
            result.remove(new Integer(item + 1));//注意这里有一个位置转换
        }
        int size = getSitedPositionsSize();
        for (int i = 0; i < size; i++) {
            int key = mRoomMembers.keyAt(i);
            WereWolfGameMember member = mRoomMembers.get(key);
            if (member == null) continue;
            // Drops each occupied seat by its member's own 1-based memberPosition.
            result.remove(new Integer(member.memberPosition));
        }
        return result;
    }

    /**
     * 通过这个玩家的userId来获取位置
     *
     * @return 该玩家的位置，找不到时返回-1
     */
    public int getPositionByUserId(String userId) {
        // Gives -1 for an empty id or an id not seated; if two members share an id, the last one
        // in seat order wins.
        int result = -1;
        if (!TextUtils.isEmpty(userId)) {
            // The one-element array lets the lambda write the result, since it can only capture
            // effectively final locals.
            int[] result2 = new int[]{-1};
            travelRoomMembers((member) -> {
                if (TextUtils.equals(member.memberId, userId)) {
                    result2[0] = member.memberPosition;
                }
            });
            result = result2[0];
        }
        return result;
    }

    public int getLockPositionsSize() {
        return mRoomLockedPosition.size();
    }


    /**
     * 获得这个房间里面所有的有人位置
     *
     * @return 所有的有人位置
     */
    public List<WereWolfGameMember> getAllGameMember() {
        // Returns a new list on each call, but it holds the same member objects, so editing them
        // changes context state.
        List<WereWolfGameMember> result = new ArrayList<>();
        travelRoomMembers((member -> {
            result.add(member);
        }));
        return result;
    }


    /**
     * 所有的观察者位置
     *
     * @return 所有的观察者位置
     */
    public List<WereWolfObserverMember> getAllObserverMember() {
        List<WereWolfObserverMember> result = new ArrayList<>();
        travelRoomObserverMembers((member -> {
            result.add(member);
        }));
        return result;
    }


    /**
     * 这个是给魔术师使用的用来选人的
     */
    public List<WereWolfSelectMember> getSelectMemberForMagician(List<Integer> positionList, List<Integer> lastProtectPositionList) {
        // positionList and lastProtectPositionList use the server's 0-based positions; an empty or
        // null positionList gives an empty list, and lastProtectPositionList must be non-null when
        // a member matches.
        List<WereWolfSelectMember> result = new ArrayList<>();
        if (positionList == null || positionList.size() == 0) {
            return result;
        }
        travelRoomMembers((member -> {
            if (positionList.contains(member.memberPosition - 1)) {
                WereWolfSelectMember item = gameMemberTurnIntoSelectMember(member);
                // A member found in the last-protect list gets its own seat as
                // lastProtectPosition, e.g. list [2] marks the member at seat 3 with 3; others
                // keep -1.
                if (lastProtectPositionList.contains(member.memberPosition - 1)) {
                    item.lastProtectPosition = member.memberPosition;
                }
                result.add(item);
            }
        }));
        return result;
    }

    /**
     * 守护者的选人逻辑
     */
    public List<WereWolfSelectMember> getSelectMemberForProtector(List<Integer> positionList, int positionOfLastTime) {
        // positionList holds 0-based positions; every chosen member carries positionOfLastTime as
        // lastProtectPosition, and the inner break adds a member once even if its position
        // repeats.
        List<WereWolfSelectMember> result = new ArrayList<>();
        int size = mRoomMembers.size();
        for (int i = 0; i < size; i++) {
            int key = mRoomMembers.keyAt(i);
            WereWolfGameMember member = mRoomMembers.get(key);
            if (member == null) continue;
            for (Integer item : positionList) {
                if (item + 1 == member.memberPosition) {
                    result.add(gameMemberTurnIntoSelectMember(member, positionOfLastTime));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 这个是给所有东西使用的选人
     *
     * @return 标准的选人列表
     */
    public List<WereWolfSelectMember> getSelectMemberAll() {
        // Every seated member in seat order, each with lastProtectPosition -1.
        List<WereWolfSelectMember> result = new ArrayList<>();
        int size = mRoomMembers.size();
        for (int i = 0; i < size; i++) {
            int key = mRoomMembers.keyAt(i);
            WereWolfGameMember member = mRoomMembers.get(key);
            if (member == null) continue;
            result.add(gameMemberTurnIntoSelectMember(member));
        }
        return result;
    }


    /**
     * 按给定的位置列表获取可选的成员
     *
     * @return 可选成员列表
     */
    public List<WereWolfSelectMember> getSelectMember(List<Integer> positionList) {
        // positionList holds 0-based positions, e.g. [0, 3] gives the members at seats 1 and 4;
        // positions of empty seats produce nothing.
        List<WereWolfSelectMember> result = new ArrayList<>();
        int size = mRoomMembers.size();
        for (int i = 0; i < size; i++) {
            int key = mRoomMembers.keyAt(i);
            WereWolfGameMember member = mRoomMembers.get(key);
            if (member == null) continue;
            for (int item : positionList) {
                if (item + 1 == member.memberPosition) {
                    result.add(gameMemberTurnIntoSelectMember(member));
                    break;
                }
            }
        }

        return result;
    }


    /**
     * 按给定的位置列表生成候选成员
     *
     * @return 候选成员列表
     */
    public List<SelectCandidate> getWolfKillMember(List<Integer> positionList) {
        // Builds unselected SelectCandidate items with a null extraInfo for members whose 0-based
        // position is in positionList, copying display data and the role flags.
        List<SelectCandidate> result = new ArrayList<>();
        travelRoomMembers((member -> {
            if (positionList.contains(member.memberPosition - 1)) {
                SelectCandidate temp = new SelectCandidate();
                temp.setSelect = false;
                temp.extraInfo = null;
                temp.memberPosition = member.memberPosition;
                temp.memberName = member.memberName;
                temp.memberHead = member.memberHead;
                temp.memberRole = member.memberRole;
                //ROLE Handle
                temp.isLover = member.isLover;
                temp.isSheriff = member.isSheriff;
                temp.isWolf = member.isWolf;
                temp.isWolfKing = member.isWolfKing;
                temp.isDemon = member.isDemon;
                result.add(temp);
            }
        }));
        return result;
    }

    /**
     * 获得某个个体的选择
     *
     * @param position 需要选择的position
     * @return 需要选择的position的选择
     */
    public WereWolfSelectMember getSelectMember(int position) {
        // Takes a 1-based seat with no upper bound check; an empty seat gives null.
        WereWolfGameMember member = mRoomMembers.get(position);
        if (member != null) {
            return gameMemberTurnIntoSelectMember(member);
        }
        return null;
    }


    private WereWolfSelectMember gameMemberTurnIntoSelectMember(WereWolfGameMember member) {
        return gameMemberTurnIntoSelectMember(member, -1);
    }

    /**
     * Copies display data and role flags into a new, unselected item; myselfPosition is the own
     * seat at call time and is not updated later.
     */
    private WereWolfSelectMember gameMemberTurnIntoSelectMember(WereWolfGameMember member, int lastProtectPosition) {
        WereWolfSelectMember result = new WereWolfSelectMember();
        result.lastProtectPosition = lastProtectPosition;
        result.myselfPosition = this.mPersonalPosition;
        result.setSelect = false;
        result.memberPosition = member.memberPosition;
        result.memberImage = member.memberHead;
        result.memberName = member.memberName;
        //ROLE HANDLE
        result.isLover = member.isLover;
        result.isSheriff = member.isSheriff;
        result.isWolf = member.isWolf;
        result.isWolfKing = member.isWolfKing;
        result.isDemon = member.isDemon;

        return result;
    }

    /**
     * RxHelper.register runs before the guard, so it runs on every call; the teardown below runs
     * only on the first call.
     */
    @Override
    public void destroy() {
        RxHelper.register(this);//取消所有的Rx监听
        if (isDestroy) return;
        isDestroy = true;

        // The music manager is torn down first and nulled; message cases that call it without a
        // null check rely on it existing.
        if (mBackGroundMusicManager != null) {
            mBackGroundMusicManager.destroy();
            mBackGroundMusicManager = null;
        }

        // Emptying the adapter and lifecycle lists makes any later dispatch loop a no-op.
        mRoomMembers.clear();
        mRoomObserverMembers.clear();
        mProcessLifeCycleManager.clear();
        mProcessManager.clear();
        clearService();
        // Removes every child of the root view, not only views this context created; a second
        // destroy returns at the guard before this line is reached again.
        mGameRootView.removeAllViews();
        mGameRootView = null;
        // Released after all state is cleared; runnables posted afterwards go to the released
        // handler.
        mSafeHandler.release();
        mContext = null;
        mActivity = null;
        mEnterRoomResult = null;
        mDestroyFatherAction = null;
    }

    /**
     * put replaces any observer already stored at that position.
     */
    private void addRoomObserverMembers(int position, WereWolfObserverMember member) {
        mRoomObserverMembers.put(position, member);
        Log.i(TAG, "addRoomObserverMembers: after add size is " + mRoomObserverMembers.size());
    }

    /**
     * put replaces any member already stored at that seat, so a join at an occupied seat
     * overwrites it.
     */
    private void addRoomMembers(int position, WereWolfGameMember member) {
        mRoomMembers.put(position, member);
        Log.i(TAG, "addRoomMembers: after add size is " + mRoomMembers.size());
    }

    /**
     * Returns the removed observer, or null when that position was empty, which observer_leave
     * passes on to listeners as is.
     */
    private WereWolfObserverMember removeObserverMember(int position) {
        WereWolfObserverMember member = mRoomObserverMembers.get(position);
        mRoomObserverMembers.remove(position);
        return member;
    }

    /**
     * Returns the removed member, or null when the seat was empty, which leave and kick_out pass
     * on to listeners as is.
     */
    private WereWolfGameMember removeRoomMembers(int position) {
        WereWolfGameMember member = mRoomMembers.get(position);
        mRoomMembers.remove(position);
        Log.i(TAG, "removeRoomMembers: after remove size is " + mRoomMembers.size());
        return member;
    }

    /**
     * Null or empty becomes an empty string, and both global stores get the same value; any
     * exception is printed so the caller's flow continues.
     */
    private void updateRoomPassword(String password) {
        try {
            if (TextUtils.isEmpty(password)) {
                password = "";
            }
            PersonalDataHolder.getInstance().setCurPassword(password);
            GlobalUserState.getGlobalState().setPassword(password);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Entry point for every ServerMessageEvent; the handling is posted through mSafeHandler, and
     * events that are not werewolf ones return before processStart is called.
     */
    @Override
    public void func(ServerMessageEvent serverMessageEvent) {
        mSafeHandler.postSafely(() -> {
            try {
                if (!serverMessageEvent.isWereWolf()) return;
                final String event = serverMessageEvent.type;
                final JSONObject payload = serverMessageEvent.payload;
                //性能统计,用于查看收到每个信息的处理时间
                long startTime = System.currentTimeMillis();
                //Start Process
                processStart(event, payload);
                // Each case updates context state first and then calls its handleX, so listeners
                // already see the new state; unknown types fall into default and are still
                // bracketed by processStart and processEnd.
                switch (event) {
                    case "join": {
                        // The member is added to the seat map before handleJoin, so listeners can
                        // already look it up.
                        ServerMessageEnterResult enterResult = JsonUtils.getGson().fromJson(payload.toString(), ServerMessageEnterResult.class);
                        WereWolfGameMember member = WereWolfGameMember.FromServerMessageEnterResultUser(enterResult.user);
                        addRoomMembers(member.memberPosition, member);
                        handleJoin(member, payload);
                    }
                    break;
                    // Same order as join: stored in the observer map first, then handed to
                    // listeners.
                    case "observer_join": {
                        ServerMessageEnterResult enterResult = JsonUtils.getGson().fromJson(payload.toString(), ServerMessageEnterResult.class);
                        WereWolfObserverMember member = WereWolfObserverMember.TurnIntoWereWolfObserverMember(enterResult.user);
                        addRoomObserverMembers(member.memberPosition, member);
                        handleObserverJoin(member, payload);
                    }
                    break;
                    case "observer_leave": {
                        // The observer is removed before listeners run; they receive the removed
                        // object or null.
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        WereWolfObserverMember member = removeObserverMember(position);
                        handleObserverLeave(member, payload);
                    }
                    break;
                    case "update_config": {
                        // Only a payload with config replaces mRoomConfig; the password then comes
                        // from its room_info and is pushed to the global stores before listeners
                        // run.
                        if (payload.has("config")) {
                            mRoomConfig = JsonUtils.getGson().fromJson(payload.optJSONObject("config").toString(), EnterRoomResult.RoomConfig.class);
                            mPassword = mRoomConfig.room_info.password;
                            updateRoomPassword(mPassword);
                            handleUpdateConfig(mRoomConfig);
                        }
                    }
                    break;
                    case "add_friend": {
                        // optString gives an empty string for a missing key, so listeners never
                        // get null for these three fields.
                        handleAddFriend(payload.optString("user_id"), payload.optString("name"), payload.optString("avatar"), payload);
                    }
                    break;
                    case "lock": {
                        // Locks are replaced only by a non-empty list; an empty or missing list
                        // keeps the previous locks and skips handleLock.
                        LockResult result = JsonUtils.getGson().fromJson(payload.toString(), LockResult.class);
                        if (result != null && result.locked_positions != null && result.locked_positions.size() > 0) {
                            mRoomLockedPosition = result.locked_positions;
                            handleLock(result.locked_positions, payload);
                        }
                    }
                    break;
                    case "leave": {
                        // The member is removed before handleLeave, so listeners get the departed
                        // member while the map no longer holds it.
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        WereWolfGameMember member = removeRoomMembers(position);
                        handleLeave(position, member, payload);
                    }
                    break;
                    case "request_reset_master": {
                        // The duration from getOptDurTime is forwarded without conversion.
                        int durTime = RoomSocketEngineHelper.getOptDurTime(payload);
                        handleResetMaster(durTime, payload);
                    }
                    break;
                    case "reject_reset_master": {
                        int durTimer = RoomSocketEngineHelper.getOptDurTime(payload);
                        handleRejectResetMaster(durTimer, payload);
                    }
                    break;
                    case "change_password": {
                        // A missing password key gives an empty string, which is stored and
                        // forwarded as is.
                        mPassword = payload.optString("password");
                        updateRoomPassword(mPassword);
                        handleUpdatePassword(mPassword, payload);
                    }
                    break;
                    case "chat": {
                        // With a gift object the message goes to handleGift with from and to
                        // shifted by one, e.g. 0 and 4 become seats 1 and 5; otherwise it is a
                        // chat from the payload's position.
                        JSONObject gift = payload.optJSONObject("gift");
                        String msg = payload.optString("message");
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        if (gift != null) {
                            int fromPosition = gift.optInt("from") + 1;
                            int toPosition = gift.optInt("to") + 1;
                            handleGift(gift.optString("type"), msg, fromPosition, toPosition, payload);
                        } else {
                            handleChat(position, msg, payload);
                        }
                    }
                    break;
                    case "wake_to_kill": {
                        WakeToKillResult result = JsonUtils.getGson().fromJson(payload.toString(), WakeToKillResult.class);
                        handleWakeToKill(result);
                    }
                    break;
                    case "system_msg": {
                        // A missing type becomes an empty string rather than null.
                        String type = payload.has("type") ? payload.optString("type") : "";
                        String content = payload.optString("content");
                        handleSystemMessage(type, content, payload);
                    }
                    break;
                    case "export": {
                        // Title and type are stored before the dispatch, so getCurCallTitle
                        // already returns the new title in listeners.
                        mCurCallTitle = payload.optString("title");
                        mCurCallType = payload.optString("type");
                        handleExport(mCurCallType, mCurCallTitle, payload);
                    }
                    break;
                    case "unactive_warning": {
                        // handleUnActiveWarning is overridden in this class to show a dialog
                        // instead of forwarding to listeners.
                        int delayTime = RoomSocketEngineHelper.getOptDurTime(payload);
                        handleUnActiveWarning(delayTime, payload);
                    }
                    break;
                    case "kick_out": {
                        // The seat is removed first; for the own seat a toast appears and the
                        // parent action runs with false, and handleKickOut is still called
                        // afterwards.
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        WereWolfGameMember member = removeRoomMembers(position);
                        if (position == mPersonalPosition) {
                            Toast.makeText(this.mContext, R.string.you_have_been_kick_out, Toast.LENGTH_LONG).show();
                            if (mDestroyFatherAction != null) {
                                mDestroyFatherAction.func(false);
                            }
                        }
                        handleKickOut(position, member, payload);
                    }
                    break;
                    case "speak": {
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        // The speaking flag changes only when the seat is occupied, but
                        // handleSpeak is called either way.
                        if (getGameMember(position) != null) {
                            getGameMember(position).isSpeaking = true;
                        }
                        handleSpeak(position, payload);
                    }
                    break;
                    case "unspeak": {
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        if (getGameMember(position) != null) {
                            getGameMember(position).isSpeaking = false;
                        }
                        handleUnSpeak(position, payload);
                    }
                    break;
                    case "prepare": {
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        // Own readiness follows only messages for the own seat; the member's flag
                        // follows for any occupied seat.
                        if (mPersonalPosition == position) {
                            isPrepare = true;
                        }
                        if (getGameMember(position) != null) {
                            getGameMember(position).isPrepare = true;
                        }
                        handlePrepare(position, payload);
                    }
                    break;
                    case "unprepare": {
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        if (mPersonalPosition == position) {
                            isPrepare = false;
                        }
                        if (getGameMember(position) != null) {
                            getGameMember(position).isPrepare = false;
                        }
                        handleUnPrepare(position, payload);
                    }
                    break;
                    case "update_master": {
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        // Every member's master flag is rewritten, true only for the new master's
                        // seat, so exactly one seated member holds it when that seat is occupied.
                        travelRoomMembers((member) -> {
                            WereWolfGameMember obj = getGameMember(member.memberPosition);
                            if (obj != null) {
                                if (position == obj.memberPosition) {
                                    obj.isRoomMaster = true;
                                } else {
                                    obj.isRoomMaster = false;
                                }
                            }
                        });
                        // isRoomOwner follows the same rule for the own seat.
                        if (position == mPersonalPosition) {
                            isRoomOwner = true;
                        } else {
                            isRoomOwner = false;
                        }
                        handleUpdateMaster(position, payload);
                    }
                    break;
                    case "start": {
                        //data source data
                        mSelfRole = "";
                        mCurSpeechPosition = -1;
                        isGaming = true;
                        isPrepare = false;
                        isDead = false;
                        //游戏状态数据
                        travelRoomMembers((member) -> {
                            member.clearWhenGameOver();
                        });
                        StartResult startResult = JsonUtils.getGson().fromJson(payload.toString(), StartResult.class);
                        //MusicManager Handle
                        mBackGroundMusicManager.handleStart(startResult);
                        handleStart(startResult, payload);

                        // Runs after listeners have handled the start.
                        RxHelper.cancel(new ViewEvent.SpeakViewEvent(1));
                    }
                    break;
                    case "boom_state": {
                        // optBoolean gives false for a missing can_boom key.
                        boolean able = payload.optBoolean("can_boom");
                        handleBoomState(able, payload);
                    }
                    break;
                    case "assigned_role": {
                        // teammates, king and demon are 0-based; king or demon below 0 means none,
                        // e.g. king 2 marks seat 3 as isWolfKing.
                        AssginedRoleResult result = JsonUtils.getGson().fromJson(payload.toString(), AssginedRoleResult.class);
                        if (result.teammates != null && result.teammates.size() > 0) {
                            for (Integer item : result.teammates) {
                                getGameMember(item + 1).isWolf = true;
                            }
                        }
                        if (result.king >= 0) {
                            getGameMember(result.king + 1).isWolfKing = true;
                        }
                        if (result.demon >= 0) {
                            getGameMember(result.demon + 1).isDemon = true;
                        }

                        //更新自己的角色
                        this.mSelfRole = result.role;
                        // The own member's role is set from the message's role after the teammate
                        // flags.
                        getGameMember(mPersonalPosition).memberRole = this.mSelfRole;
                        //Musicmanager handle
                        mBackGroundMusicManager.handleAssignedRole();
                        //需要调用上层的assgined role，可能需要判断身份等行为
                        handleAssginedRole(result, payload);
                    }
                    break;
                    case "sunset": {//太阳落山
                        // Night state and the cleared speaker are set before listeners run;
                        // orbitEngineAble(false) follows them.
                        isSunSet = true;
                        mCurSpeechPosition = -1;
                        final int dayIndex = payload.optInt("day_index");
                        final int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        //Phone handle
                        mBackGroundMusicManager.handleSunSet();
                        //SFS handle
                        handleSunSet(dayIndex, duration, payload);
                        //orbit handle
                        orbitEngineAble(false);
                    }
                    break;
                    case "check": {//预言家查验
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        handleSeerCheck(info, payload);
                    }
                    break;
                    case "protect": {//守护
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        // last_protected is optional: absent gives -1, otherwise it is shifted by
                        // one, e.g. 4 becomes seat 5.
                        int lastProtectedPosition = payload.has("last_protected") ? payload.optInt("last_protected") + 1 : -1;
                        handleProtect(info, lastProtectedPosition, payload);
                    }
                    break;
                    case "save": {
                        // The position is read with optInt directly, not through
                        // getPositionFromJSON, and shifted by one.
                        int position = payload.optInt("position") + 1;
                        boolean can_save = payload.optBoolean("can_save");
                        handleSave(position, can_save, payload);
                    }
                    break;
                    case "poison": {
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        handlePoison(info, payload);
                    }
                    break;
                    case "sunup": {//太阳升起
                        // Day state is set before listeners; orbitEngineAble(true) reopens the
                        // speaker afterwards.
                        isSunSet = false;
                        final int dayIndex = payload.optInt("day_index");
                        //Phone
                        mBackGroundMusicManager.handleSunUp();
                        //SFS
                        handleSunUp(dayIndex, payload);
                        //orbit handle
                        orbitEngineAble(true);
                    }
                    break;
                    case "death_info": {//死亡信息
                        DeathInfo deathInfo = JsonUtils.getGson().fromJson(payload.toString(), DeathInfo.class);
                        // Each entry's killed is 0-based; the own seat sets isDead, and an
                        // occupied seat gets its dead flag and revealed role before
                        // handleDeathInfo runs.
                        if (deathInfo != null && deathInfo.death_info != null && deathInfo.death_info.size() > 0) {
                            IoUtils.travel(deathInfo.death_info, item -> {
                                int position = item.killed + 1;
                                if (position == mPersonalPosition) {
                                    isDead = true;
                                }
                                WereWolfGameMember member = getGameMember(position);
                                if (member != null) {
                                    member.isDead = true;
                                    member.memberRole = item.role;
                                }
                            });
                        }
                        handleDeathInfo(deathInfo);
                    }
                    break;
                    case "vote": {
                        // The current speaker is cleared when voting starts, before the music
                        // manager and listeners run.
                        mCurSpeechPosition = -1;
                        int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        //Phone
                        mBackGroundMusicManager.handleVote();
                        handleVote(duration, info, payload);
                    }
                    break;
                    case "vote_result": {
                        VoteResultInfo result = JsonUtils.getGson().fromJson(payload.toString(), VoteResultInfo.class);
                        // Only a death result marks deaths; an apply result updates hands or the
                        // sheriff instead, and any other type only reaches listeners.
                        if (TextUtils.equals(result.type, "death")) {
                            if (result != null && result.death_info != null && result.death_info.size() > 0) {
                                IoUtils.travel(result.death_info, item -> {
                                    int position = item.killed + 1;
                                    if (position == mPersonalPosition) {
                                        isDead = true;
                                    }
                                    WereWolfGameMember member = getGameMember(position);
                                    if (member != null) {
                                        member.isDead = true;
                                        member.memberRole = item.role;
                                    }
                                });
                            }
                        } else if (TextUtils.equals(result.type, "apply")) {
                            // With need_pk, hands are up exactly for the members in positions
                            // (0-based) and down for all others; an empty list changes nothing.
                            if (result.need_pk) {
                                List<Integer> positions = result.positions;
                                if (positions != null && positions.size() > 0) {
                                    travelRoomMembers((member) -> {
                                        if (positions.contains(member.memberPosition - 1)) {
                                            member.isHandup = true;
                                        } else {
                                            member.isHandup = false;
                                        }
                                    });
                                }
                            } else {
                                // Without need_pk, the sheriff flag is set exactly for the members
                                // in positions and cleared for all others.
                                List<Integer> positions = result.positions;
                                if (positions != null && positions.size() > 0) {
                                    travelRoomMembers((member) -> {
                                        if (positions.contains(member.memberPosition - 1)) {
                                            member.isSheriff = true;
                                        } else {
                                            member.isSheriff = false;
                                        }
                                    });
                                }
                            }
                        }
                        handleVoteResult(result);
                    }
                    break;
                    case "check_result": {
                        CheckResult result = JsonUtils.getGson().fromJson(payload.toString(), CheckResult.class);
                        if (result != null) {
                            // The position is converted to 1-based inside the parsed object, so
                            // listeners get a seat number, e.g. 0 becomes 1.
                            result.position = result.position + 1;
                        }
                        handleCheckResult(result);
                    }
                    break;
                    case "kill_result": {
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        handleKillResult(position, payload);
                    }
                    break;
                    case "take_away": {
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        handleTakeAway(info, payload);
                    }
                    break;
                    case "take_away_result": {
                        DeathInfo deathInfo = JsonUtils.getGson().fromJson(payload.toString(), DeathInfo.class);
                        if (deathInfo != null && deathInfo.death_info != null && deathInfo.death_info.size() > 0) {
                            IoUtils.travel(deathInfo.death_info, item -> {
                                // The own seat dies when its entry is dead, or when real_dead
                                // points at it; e.g. killed 3, dead false, real_dead 5 marks seat
                                // 6 dead while seat 4 still gets the role.
                                int position = item.killed + 1;
                                if (position == mPersonalPosition) {
                                    if (item.dead) {
                                        isDead = true;
                                    } else {
                                        if (item.real_dead != -1 && item.real_dead + 1 == mPersonalPosition) {
                                            isDead = true;
                                        }
                                    }
                                }
                                WereWolfGameMember member = getGameMember(position);
                                if (member != null) {
                                    if (item.dead) {
                                        member.isDead = true;
                                    } else {
                                        if (item.real_dead != -1) {
                                            getGameMember(item.real_dead + 1).isDead = true;
                                        }
                                    }
                                    member.memberRole = item.role;
                                }
                            });
                        }
                        handleTakeAwayResult(deathInfo);
                    }
                    break;
                    case "sheriff_result": {
                        // position stays -1 when the payload has none; otherwise the new sheriff's
                        // hand is also lowered.
                        int position = -1;
                        if (payload.has("position")) {
                            position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        }
                        int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        if (position > 0) {
                            WereWolfGameMember mem = getGameMember(position);
                            mem.isSheriff = true;
                            mem.isHandup = false;
                        }
                        handleSheriffResult(position, duration, payload);
                    }
                    break;
                    case "hand_over": {
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        handleHandOver(info);
                    }
                    break;
                    case "hand_over_result": {
                        // from and to are 1-based seats or -1 when absent; the sheriff flag moves
                        // from one to the other, skipping empty seats.
                        int from = -1;
                        if (payload.has("from")) {
                            from = payload.optInt("from") + 1;
                            WereWolfGameMember member = getGameMember(from);
                            if (member != null) {
                                member.isSheriff = false;
                            }
                        }
                        int to = -1;
                        if (payload.has("to")) {
                            to = payload.optInt("to") + 1;
                            WereWolfGameMember member = getGameMember(to);
                            if (member != null) {
                                member.isSheriff = true;
                            }
                        }
                        handleHandOverResult(from, to, payload);
                    }
                    break;
                    case "link": {
                        int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        //Phone handle
                        if (mBackGroundMusicManager != null) {
                            mBackGroundMusicManager.handleLink();
                        }
                        handleLink(duration, payload);
                    }
                    break;
                    case "link_result": {
                        // lovers stays null when the payload lacks it, and then handleLinkResult
                        // receives null.
                        LinkResult lovers = null;
                        if (payload.has("lovers")) {
                            lovers = JsonUtils.getGson().fromJson(payload.toString(), LinkResult.class);
                            // Each pair is a 0-based position and a wolf flag; the member becomes
                            // a lover, and a wolf too when the flag is true.
                            IoUtils.travel(lovers.lovers, (position, isWolf) -> {
                                WereWolfGameMember mem = getGameMember(position + 1);
                                if (mem != null) {
                                    mem.isLover = true;
                                    if (isWolf) {//是狼人
                                        mem.isWolf = true;
                                    }
                                }
                            });
                        }
                        handleLinkResult(lovers);
                    }
                    break;
                    case "apply": {
                        int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        handleApply(duration, payload);
                    }
                    break;
                    case "apply_result": {
                        // result stays null when positions is absent; otherwise hands are up
                        // exactly for the listed 0-based positions.
                        ApplyResult result = null;
                        if (payload.has("positions")) {
                            result = JsonUtils.getGson().fromJson(payload.toString(), ApplyResult.class);
                            ApplyResult temp = result;
                            travelRoomMembers((member -> {
                                if (temp.positions.contains(member.memberPosition - 1)) {
                                    member.isHandup = true;
                                } else {
                                    member.isHandup = false;
                                }
                            }));
                        }
                        handleApplyResult(result);
                    }
                    break;
                    case "give_up_apply": {
                        // Only the hand flag is lowered; the member stays seated.
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        WereWolfGameMember member = getGameMember(position);
                        if (member != null) {
                            member.isHandup = false;
                        }
                        handleGiveUpApply(position, payload);
                    }
                    break;
                    case "card_check_result": {
                        String type = payload.optString("type");
                        handleCheckCardResult(type, payload);
                    }
                    break;
                    case "append_time_result": {
                        String type = payload.optString("type");
                        handleAppendTimeResult(type, payload);
                    }
                    break;
                    case "apply_role_result": {
                        String type = payload.optString("type");
                        handleRobCardResult(type, payload);

                    }
                    break;
                    case "append_time": {
                        final int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        // Durations arrive in milliseconds and become whole seconds, e.g. append
                        // 15000 gives 15 and left 45500 gives 45 because integer division
                        // truncates.
                        int addTime = payload.optInt("append_duration") / 1000;
                        int leftTime = payload.optInt("left_time") / 1000;
                        handleAppendTime(position, addTime, leftTime, payload);
                    }
                    break;
                    case "protect_result": {
                        // Every member gets the same memberLastProtectPosition; a position of 0 or
                        // less changes no member.
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        if (position > 0) {
                            travelRoomMembers((member -> {
                                member.memberLastProtectPosition = position;
                            }));
                        }
                        handleProtectResult(position, payload);
                    }
                    break;
                    case "boom": {
                        // The exploding seat dies at once and the current speaker is cleared
                        // before music and listeners run.
                        mCurSpeechPosition = -1;
                        int position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        boolean isKing = payload.optBoolean("is_werewolf_king");
                        int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        if (position == mPersonalPosition) {
                            isDead = true;
                        }
                        WereWolfGameMember member = getGameMember(position);
                        if (member != null) {
                            member.isDead = true;
                        }
                        mBackGroundMusicManager.handleBoom();
                        handleBoom(position, isKing, duration, payload);
                    }
                    break;
                    case "boom_away": {
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        handleBoomAway(info);
                    }
                    break;
                    case "boom_away_result": {
                        DeathInfo deathInfo = JsonUtils.getGson().fromJson(payload.toString(), DeathInfo.class);
                        if (deathInfo != null && deathInfo.death_info != null && deathInfo.death_info.size() > 0) {
                            IoUtils.travel(deathInfo.death_info, item -> {
                                int position = item.killed + 1;
                                if (position == mPersonalPosition) {
                                    isDead = true;
                                }
                                WereWolfGameMember member = getGameMember(position);
                                if (member != null) {
                                    member.isDead = true;
                                    member.memberRole = item.role;
                                }
                            });
                        }
                        handleBoomAwayResult(deathInfo);
                    }
                    break;
                    case "save_result": {
                        // position stays -1 when the payload has none.
                        int position = -1;
                        if (payload.has("position")) {
                            position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        }
                        handleSaveResult(position, payload);
                    }
                    break;
                    case "poison_result": {
                        int position = -1;
                        if (payload.has("position")) {
                            position = RoomSocketEngineHelper.getPositionFromJSON(payload) + 1;
                        }
                        handlePoisonResult(position, payload);
                    }
                    break;
                    case "speech": {//开始说话了
                        // duration arrives in milliseconds and becomes seconds, e.g. 60000 gives
                        // 60; a null lefts list becomes an empty one so listeners never receive
                        // null.
                        WereWolfSpeechResult speechResult = JsonUtils.getGson().fromJson(payload.toString(), WereWolfSpeechResult.class);
                        final int duration = (speechResult.duration) / 1000;
                        boolean dead = speechResult.dead;
                        int position = speechResult.position + 1;
                        // The speaker is stored before listeners run, so getCurSpeechPosition
                        // already returns it.
                        mCurSpeechPosition = position;
                        String type = speechResult.type;
                        List<Integer> lefts = speechResult.lefts;
                        if (lefts == null) {
                            lefts = new ArrayList<>();
                        }
                        handleSpeech(position, duration, dead, type, lefts, payload);
                    }
                    break;
                    case "speech_direction": {
                        int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        // left and right are 1-based or -1 when absent.
                        int left = payload.has("left") ? payload.optInt("left") + 1 : -1;
                        int right = payload.has("right") ? payload.optInt("right") + 1 : -1;
                        handleSpeechDirection(duration, left, right, payload);
                    }
                    break;
                    case "speech_direction_result": {
                        int direction = RoomSocketEngineHelper.getOptDurTime(payload);
                        handleSpeechDirectionResult(direction, payload);
                    }
                    break;
                    case "mute_all": {
                        // The position is read with optInt directly and shifted by one.
                        int position = payload.optInt("position") + 1;
                        handleMuteAll(position, payload);
                    }
                    break;
                    case "unmute_all": {
                        int position = payload.optInt("position") + 1;
                        handleUnMuteAll(position, payload);
                    }
                    break;
                    // Rebuilds the whole context from a snapshot: room fields, seats, observers
                    // and game state, replaying joins, leaves and day changes to listeners as
                    // needed.
                    case "restore_room": {
                        Log.i(TAG, "RESTORE_ROOM func: ");
                        RestoreResult result = JsonUtils.getGson().fromJson(payload.toString(), RestoreResult.class);
                        // One try covers every step, so a failure midway leaves state partly
                        // restored while handleRestoreRoom below is still called.
                        try {
                            mBackGroundMusicManager.handleRestoreRoom(result);

                            //更新Context
                            mRoomConfig = result.room_info.config;
                            mRoomId = result.room_info.room_id;
                            mPassword = result.room_info.password;
                            updateRoomPassword(mPassword);
                            isGaming = result.room_info.isPlaying;
                            isCanCutSpeak = result.room_info.can_cut_speaker;//更新能够打断的信息

                            /***********清除信息开始*****************/
                            travelRoomMembers((member -> {
                                member.clearGameData();
                                member.clearStateData();
                            }));
                            /***********清除信息结束*****************/


                            mCurCallTitle = result.room_info.title;
                            mCurCallType = result.room_info.export_type;
                            // Locks are kept when room_info has none.
                            if (result.room_info.locked_positions != null) {
                                mRoomLockedPosition = result.room_info.locked_positions;
                            }

                            // users is keyed by 0-based seat, so a 1-based seat looks up position
                            // minus one.
                            Map<Integer, EnterRoomResult.EnterRoomUserItem> users = result.room_info.users;
                            SparseArray<WereWolfGameMember> temp = new SparseArray<>();

                            // Compares each currently seated member with the snapshot's user at
                            // that seat; only seats already in mRoomMembers are visited, so a seat
                            // that was empty and is now taken gets no handleJoin here.
                            travelRoomMembers((member) -> {
                                int position = member.memberPosition;
                                EnterRoomResult.EnterRoomUserItem user = users.get(position - 1);
                                if (user != null) {
                                    // The own entry is found by user id, which sets own seat,
                                    // readiness and owner flag and clears the observer flag.
                                    if (TextUtils.equals(user.id, GlobalUserState.getGlobalState().getUserId())) {
                                        mPersonalPosition = user.position + 1; //自己的position参数
                                        isPrepare = user.prepared;//自己是否是准备了
                                        isObserver = false;//不会成为观察者
                                        isRoomOwner = user.is_master;//房间成员数据
                                    }
                                    // The same user keeps its object and gets fresh master, ready
                                    // and speaking flags.
                                    if (TextUtils.equals(user.id, member.memberId)) {
                                        member.isRoomMaster = user.is_master;
                                        member.isPrepare = user.prepared;
                                        member.isSpeaking = user.speaking;
                                        temp.put(position, member);
                                    } else {
                                        int temp_position = position;
                                        WereWolfGameMember temp_member = member;
                                        handleLeave(temp_position, temp_member, new JSONObject());
                                        temp_member = WereWolfGameMember.FromEnterRoomResult(user);
                                        temp.put(temp_position, temp_member);
                                        handleJoin(temp_member, new JSONObject());
                                    }
                                } else {
                                    // A seat now empty in the snapshot is reported as a leave with
                                    // an empty payload.
                                    handleLeave(position, member, new JSONObject());
                                }
                            });

                            // The final seat map is rebuilt from users alone, so every member
                            // object is fresh; the pass above only drove listener callbacks.
                            temp.clear();
                            Set<Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem>> entrys = users.entrySet();
                            for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> item : entrys) {
                                int position = item.getKey() + 1;
                                EnterRoomResult.EnterRoomUserItem value = item.getValue();
                                temp.put(position, WereWolfGameMember.FromEnterRoomResult(value));
                            }
                            mRoomMembers.clear();
                            // From here on, travelRoomMembers and getGameMember read the new map.
                            mRoomMembers = temp;

                            //这是观察者信息
                            try {
                                // Observers are rebuilt in their own try, so a missing observers
                                // map keeps the old observer set and does not stop the game state
                                // below; finding the own id makes this context an observer again.
                                Map<Integer, EnterRoomResult.EnterRoomUserItem> observers = result.room_info.observers;
                                SparseArray<WereWolfObserverMember> tempOb = new SparseArray<>();
                                Set<Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem>> observerEntity = observers.entrySet();
                                for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> item : observerEntity) {
                                    int position = item.getKey() + 1;
                                    EnterRoomResult.EnterRoomUserItem value = item.getValue();
                                    if (TextUtils.equals(value.id, GlobalUserState.getGlobalState().getUserId())) {
                                        mPersonalPosition = value.position + 1;
                                        isObserver = true;
                                    }

                                    tempOb.put(position, WereWolfObserverMember.TurnIntoWereWolfObserverMember(value));
                                }
                                mRoomObserverMembers.clear();
                                mRoomObserverMembers = tempOb;
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }


                            //处理角色相关数据的重连
                            if (result.game_info != null) {
                                RestoreResult.RestoreRoleMessage role = result.game_info;
                                //find myself to update member message
                                mSelfRole = role.role;
                                WereWolfGameMember mine_member = getGameMember(mPersonalPosition);
                                if (mine_member != null) {
                                    mine_member.memberRole = mSelfRole;
                                }
                                //update sheriff message
                                if (role.sheriff >= 0) {
                                    int real_postion = role.sheriff + 1;
                                    travelRoomMembers((member) -> {
                                        if (member.memberPosition == real_postion) {
                                            member.isSheriff = true;
                                        } else {
                                            member.isSheriff = false;
                                        }
                                    });
                                }

                                //update hand up
                                if (role.apply != null && role.apply.size() > 0) {
                                    travelRoomMembers((member) -> {
                                        if (role.apply.contains(member.memberPosition - 1)) {
                                            member.isHandup = true;
                                        } else {
                                            member.isHandup = false;
                                        }
                                    });
                                } else {
                                    travelRoomMembers((member) -> {
                                        member.isHandup = false;
                                    });
                                }

                                // Teammates only gain the wolf flag; nobody loses it here.
                                if (role.teammates != null && role.teammates.size() > 0) {
                                    travelRoomMembers((member -> {
                                        if (role.teammates.contains(member.memberPosition - 1)) {
                                            member.isWolf = true;
                                        }
                                    }));
                                }

                                // king and demon are 0-based and skipped when negative or when the
                                // seat is empty.
                                if (role.king >= 0) {
                                    WereWolfGameMember obj = getGameMember(role.king + 1);
                                    if (obj != null) {
                                        obj.isWolfKing = true;
                                    }
                                }

                                if (role.demon >= 0) {
                                    WereWolfGameMember obj = getGameMember(role.demon + 1);
                                    if (obj != null) {
                                        obj.isDemon = true;
                                    }
                                }

                                // Each linked pair marks a lover, and a wolf when its flag is
                                // true.
                                if (role.linked != null && role.linked.size() > 0) {
                                    IoUtils.travel(role.linked, (position, wolf) -> {
                                        WereWolfGameMember member = getGameMember(position + 1);
                                        if (member != null) {
                                            member.isLover = true;
                                            if (wolf) {
                                                member.isWolf = true;
                                            }
                                        }
                                    });
                                }

                                // Positions in death are 0-based; the own seat among them sets
                                // isDead as well.
                                if (role.death != null && role.death.size() > 0) {
                                    travelRoomMembers((member) -> {
                                        if (role.death.contains(member.memberPosition - 1)) {
                                            if (member.memberPosition == mPersonalPosition) {
                                                isDead = true;
                                            }
                                            member.isDead = true;
                                        }
                                    });
                                }

                                // death_info reveals roles and marks those seats dead; its entries
                                // carry position, not killed.
                                if (role.death_info != null && role.death_info.size() > 0) {
                                    IoUtils.travel(role.death_info, item -> {
                                        int position = item.position + 1;
                                        String itemRole = item.role;
                                        WereWolfGameMember member = getGameMember(position);
                                        if (member != null) {
                                            member.memberRole = itemRole;
                                            member.isDead = true;
                                        }
                                    });
                                }

                                if (role.speech_info != null) {
                                    // The snapshot's speaker becomes the current speaker, shifted
                                    // by one.
                                    mCurSpeechPosition = role.speech_info.current.position + 1;
                                }

                                // Replays sunset or sunup to listeners with an empty payload, with
                                // duration converted from milliseconds to seconds, and sets the
                                // speaker the same way the live messages do.
                                if (role.day_info != null) {
                                    isSunSet = role.day_info.is_night;
                                    if (isSunSet) {//确保是在晚上
                                        handleSunSet(role.day_info.day_index, role.day_info.duration / 1000, new JSONObject());
                                        orbitEngineAble(false);
                                    } else {
                                        handleSunUp(role.day_info.day_index, new JSONObject());
                                        orbitEngineAble(true);
                                    }

                                    // can_speak_duration is converted from milliseconds to seconds
                                    // before it goes to handleWolfCanSpeak.
                                    if (role.day_info.can_speak) {
                                        handleWolfCanSpeak(role.day_info.can_speak_duration / 1000, new JSONObject());
                                    }
                                }
                                // The boom state is replayed whenever game_info is present.
                                handleBoomState(result.game_info.boomable, new JSONObject());
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Runs after the rebuild, so listeners see restored seats and flags.
                        handleRestoreRoom(result);
                    }
                    break;
                    case "can_speak": {
                        // Forwarded to handleWolfCanSpeak without conversion.
                        final int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        handleWolfCanSpeak(duration, payload);
                    }
                    break;
                    case "game_over": {//游戏结束
                        //更新数据
                        mCurSpeechPosition = -1;
                        isGaming = false;
                        isDead = false;
                        mSelfRole = "";//清空自己的角色

                        GameOverResult result = JsonUtils.getGson().fromJson(payload.toString(), GameOverResult.class);
                        travelRoomMembers((member -> {
                            member.clearWhenGameOver();
                        }));
                        //handle Music
                        mBackGroundMusicManager.handleGameOver(result);
                        //handle orbit
                        orbitEngineAble(true);
                        //handle other listener
                        handleGameOver(result);
                    }
                    break;
                    case "exchange": {//交换号码牌
                        // The payload is parsed and forwarded; exchange messages change no context
                        // state here.
                        WereWolfExchange exchange = JsonUtils.getGson().fromJson(payload.toString(), WereWolfExchange.class);
                        handleExchange(exchange, payload);
                    }
                    break;
                    case "exchange_result": {
                        WereWolfExchangeResult result = JsonUtils.getGson().fromJson(payload.toString(), WereWolfExchangeResult.class);
                        handleExchangeResult(result, payload);
                    }
                    break;
                    case "demon_check": {//恶魔查验
                        WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(payload.toString(), WereWolfGameSurvivorsInfo.class);
                        handleDemonCheck(info, payload);
                    }
                    break;
                    case "demon_check_result": {
                        // optBoolean gives false when is_god is missing.
                        boolean isGod = payload.optBoolean("is_god");
                        int duration = RoomSocketEngineHelper.getOptDurTime(payload);
                        handleDemonCheckResult(isGod, duration, payload);
                    }
                    break;
                    case "up_seat": {
                        // While gaming, the case returns at once, so lifecycle listeners saw
                        // processStart but get no processEnd for this message.
                        if (!isGaming()) {
                            String userId = payload.optString("user_id");
                            int position = payload.optInt("dest_position") + 1;
                            // The observer is found by user id; an unknown id only logs and
                            // changes nothing.
                            WereWolfObserverMember member_o = getObserverMember(userId);
                            if (member_o != null) {
                                removeObserverMember(member_o.memberPosition);
                                member_o.isObserver = false;
                                member_o.memberPosition = position;
                                // The view hook runs after the observer leaves the observer map
                                // and gets the new seat, but before the seat map holds it.
                                handleUpSeatView(member_o, payload);

                                if (TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), userId)) {
                                    isObserver = false;
                                    mPersonalPosition = position;
                                }
                                // The observer is turned into a seated member at the new seat,
                                // then handleUpSeat runs with it in the map.
                                WereWolfGameMember member = WereWolfObserverMember.TurnIntoGameMember(member_o);
                                addRoomMembers(member_o.memberPosition, member);
                                handleUpSeat(member, payload);
                            } else {
                                Logger.d(TAG, "handleUpseat member is null");
                            }
                        } else {
                            //游戏中不处理，也不走结束流程
                            return;
                        }
                    }
                    break;
                    case "down_seat": {
                        // Same early return while gaming as up_seat, skipping processEnd.
                        if (!isGaming()) {
                            String userId = payload.optString("user_id");
                            int position = payload.optInt("dest_position") + 1;
                            // getPositionByUserId gives -1 for an unknown id, which the check
                            // below filters out.
                            int playPosition = getPositionByUserId(userId);
                            if (playPosition >= 0) {
                                WereWolfGameMember member = getGameMember(playPosition);
                                if (member != null) {
                                    removeRoomMembers(member.memberPosition);//需要将表格删除掉
                                    // The view hook runs after the seat is freed but while the
                                    // member still has its old seat and observer flag.
                                    handleToObserveView(member, payload);
                                    //数据源改变
                                    member.isObserver = true;
                                    member.memberPosition = position;
                                    if (TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), userId)) {
                                        isObserver = true;
                                        mPersonalPosition = position;
                                    }
                                    // The member is stored under its new observer position, then
                                    // handleToObserve runs.
                                    addRoomObserverMembers(member.memberPosition, member);
                                    //handle other events
                                    handleToObserve(member, payload);
                                } else {
                                    Logger.d(TAG, "handleDownseat member is null");
                                }
                            }
                        } else {
                            //游戏中不处理，也不走结束流程
                            return;
                        }
                    }
                    break;
                    default: {
                        //do nothing.
                    }
                }
                //处理结束
                processEnd(event, payload);
                // Logs the time spent on this message, measured from before processStart.
                Log.i(TAG, "func: handle " + event + " message. cost " + (System.currentTimeMillis() - startTime) + " ms");
            } catch (Exception e) {
                // Any exception from the switch ends the handling of this message: it is printed,
                // then lifecycle listeners get onProcessError and no onProcessEnd.
                ThrowableExtension.printStackTrace(e);
                processError(e);
            }
        });
    }


    /**
     * true for werewolf, werewolf_king and demon, the same roles that orbitEngineAble keeps from
     * closing the speaker.
     */
    public boolean isWolfRole() {
        return TextUtils.equals(mSelfRole, "werewolf")
                || TextUtils.equals(mSelfRole, "werewolf_king")
                || TextUtils.equals(mSelfRole, "demon");
    }

    /**
     * Null and duplicate listeners are ignored; order of adding is the order they are asked.
     */
    public void addProcessLifeCycle(ProcessListener listener) {
        if (listener != null && !mProcessLifeCycleManager.contains(listener)) {
            mProcessLifeCycleManager.add(listener);
        }
    }

    /**
     * Removes without a null or presence check; removing a listener that is not there changes
     * nothing.
     */
    public void removeProcessLeftCycle(ProcessListener listener) {
        mProcessLifeCycleManager.remove(listener);
    }

    /**
     * A second put under the same tag replaces the first object.
     */
    public void addService(String tag, Object temp) {
        mInnerServiceMap.put(tag, temp);
    }

    public void removeService(String tag) {
        mInnerServiceMap.remove(tag);
    }

    public Object getService(String tag) {
        return mInnerServiceMap.get(tag);
    }

    public void clearService() {
        mInnerServiceMap.clear();
    }

    //以下分发方法：依次交给监听器处理，某个监听器处理后即停止分发；本身总是返回false
    @Override
    public boolean handleJoin(WereWolfGameMember newMember, JSONObject payload) {
        // Called for join and, with an empty JSONObject, during restore reconciliation; an
        // exception in one adapter is printed and the next adapter still gets the event.
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleJoin(newMember, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Fields come from the add_friend payload and are empty strings, not null, when missing.
     */
    @Override
    public boolean handleAddFriend(String userId, String nickName, String avatar, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleAddFriend(userId, nickName, avatar, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * oldMember can be null when the seat was empty; restore reconciliation calls this with an
     * empty payload.
     */
    @Override
    public boolean handleLeave(int position, WereWolfGameMember oldMember, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleLeave(position, oldMember, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The config is already stored, so getRoomConfig returns this same object inside callbacks.
     */
    @Override
    public boolean handleUpdateConfig(EnterRoomResult.RoomConfig config) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleUpdateConfig(config);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Type and title are already stored in mCurCallType and mCurCallTitle.
     */
    @Override
    public boolean handleExport(String type, String title, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleExport(type, title, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * position is the sender's 1-based seat.
     */
    @Override
    public boolean handleChat(int position, String msg, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleChat(position, msg, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * fromPosition and toPosition are 1-based seats.
     */
    @Override
    public boolean handleGift(String type, String msg, int fromPosition, int toPosition, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleGift(type, msg, fromPosition, toPosition, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The seat is already empty here, and for the own seat the parent action has already run.
     */
    @Override
    public boolean handleKickOut(int position, WereWolfGameMember member, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleKickOut(position, member, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The member's speaking flag is already true when the seat is occupied.
     */
    @Override
    public boolean handleSpeak(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleSpeak(position, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The member's speaking flag is already false when the seat is occupied.
     */
    @Override
    public boolean handleUnSpeak(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleUnSpeak(position, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Own and member readiness are already set.
     */
    @Override
    public boolean handlePrepare(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handlePrepare(position, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Own and member readiness are already cleared.
     */
    @Override
    public boolean handleUnPrepare(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleUnPrepare(position, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * lockPositions is the non-empty, 0-based list that is now also the stored lock list.
     */
    @Override
    public boolean handleLock(List<Integer> lockPositions, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean result = listener.handleLock(lockPositions, payload);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Members' game data is cleared and the music manager has handled the start before adapters
     * are asked.
     */
    @Override
    public boolean handleStart(StartResult result, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleStart(result, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Wolf, king and demon flags and the own role are already set.
     */
    @Override
    public boolean handleAssginedRole(AssginedRoleResult result, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleAssginedRole(result, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Called for sunset with a duration from getOptDurTime, and during restore at night with
     * milliseconds divided by 1000 and an empty payload.
     */
    @Override
    public boolean handleSunSet(int dayIndex, int duration, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSunSet(dayIndex, duration, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * Called for sunup and, during restore by day, with an empty payload.
     */
    @Override
    public boolean handleSunUp(int dayIndex, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSunUp(dayIndex, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Death flags and roles of occupied seats are already set.
     */
    @Override
    public boolean handleDeathInfo(DeathInfo deathInfo) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleDeathInfo(deathInfo);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * The current speaker is already cleared and the music manager already told.
     */
    @Override
    public boolean handleVote(int duration, WereWolfGameSurvivorsInfo info, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleVote(duration, info, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Deaths, hands or sheriff flags are already updated according to the result type.
     */
    @Override
    public boolean handleVoteResult(VoteResultInfo result) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleVoteResult(result);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * result.position is already 1-based.
     */
    @Override
    public boolean handleCheckResult(CheckResult result) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleCheckResult(result);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * type is an empty string when the payload lacks it.
     */
    @Override
    public boolean handleSystemMessage(String type, String content, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSystemMessage(type, content, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    @Override
    public boolean handleUnActiveWarning(int durTimer, JSONObject payload) {
        // Shows a two-button warning instead of forwarding to adapters: leaving closes the parent
        // with false, continuing sends "continue", and a finished countdown also closes the
        // parent.
        WereWolfHintDialog dialog = new WereWolfHintDialog(mContext,
                MessageUtils.getString(R.string.dialog_hint), MessageUtils.getString(R.string.active_warning_string),
                null, null, true, true);
        Button twoButtonLeft = dialog.getTwoButtonLeft();
        twoButtonLeft.setText(MessageUtils.getString(R.string.werewolf_game_leave));

        // Dismisses and asks the parent, if bound, to close.
        twoButtonLeft.setOnClickListener((view) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (mDestroyFatherAction != null) {
                mDestroyFatherAction.func(false);
            }
        });
        Button twoButtonRight = dialog.getTwoButtonRight();
        twoButtonRight.setText(MessageUtils.getString(R.string.werewolf_game_continue));
        // Dismisses and tells the server the player stays.
        twoButtonRight.setOnClickListener((view) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            RoomSocketEngineHelper.sendEmptyType("continue");
        });

        // Running out of time is treated the same as pressing leave.
        dialog.setCountDownFinish(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (mDestroyFatherAction != null) {
                mDestroyFatherAction.func(false);
            }
        });
        // durTimer is the value getOptDurTime read from the warning payload.
        dialog.showDialog(durTimer);
        // Returns true, unlike the forwarding methods, and no adapter is offered this event.
        return true;

    }

    /**
     * Every member's master flag and isRoomOwner are already updated.
     */
    @Override
    public boolean handleUpdateMaster(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleUpdateMaster(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * durTime comes from getOptDurTime without conversion.
     */
    @Override
    public boolean handleResetMaster(int durTime, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleResetMaster(durTime, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Fed by reject_reset_master with its duration from getOptDurTime.
     */
    @Override
    public boolean handleRejectResetMaster(int durTime, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleRejectResetMaster(durTime, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    @Override
    public boolean handlePreAllMessage(String type, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handlePreAllMessage(type, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * result is the parsed wake_to_kill payload; no context state changes before this.
     */
    @Override
    public boolean handleWakeToKill(WakeToKillResult result) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleWakeToKill(result);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * position is the 1-based seat from the kill result payload.
     */
    @Override
    public boolean handleKillResult(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleKillResult(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * info is the parsed take_away payload.
     */
    @Override
    public boolean handleTakeAway(WereWolfGameSurvivorsInfo info, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleTakeAway(info, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * Own and member death flags and roles are already updated from the entries.
     */
    @Override
    public boolean handleTakeAwayResult(DeathInfo info) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleTakeAwayResult(info);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * maxSpeak receives the duration from getOptDurTime; position is -1 when the payload had none.
     */
    @Override
    public boolean handleSheriffResult(int position, int maxSpeak, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSheriffResult(position, maxSpeak, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * info is the parsed hand_over payload.
     */
    @Override
    public boolean handleHandOver(WereWolfGameSurvivorsInfo info) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleHandOver(info);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * from and to are 1-based seats or -1 when absent, with sheriff flags already moved.
     */
    @Override
    public boolean handleHandOverResult(int from, int to, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleHandOverResult(from, to, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The music manager, when present, has already handled the link.
     */
    @Override
    public boolean handleLink(int duration, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleLink(duration, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * result is null when the payload had no lovers key.
     */
    @Override
    public boolean handleLinkResult(LinkResult result) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleLinkResult(result);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * duration comes from getOptDurTime without conversion.
     */
    @Override
    public boolean handleApply(int duration, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleApply(duration, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * result is null when the payload had no positions key; otherwise hands are already updated.
     */
    @Override
    public boolean handleApplyResult(ApplyResult result) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleApplyResult(result);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The member's hand is already down when the seat is occupied.
     */
    @Override
    public boolean handleGiveUpApply(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleGiveUpApply(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    @Override
    public boolean handleCardUseResult(String type, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleCardUseResult(type, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * appendTime and leftTime are whole seconds converted from milliseconds.
     */
    @Override
    public boolean handleAppendTime(int position, int appendTime, int leftTime, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleAppendTime(position, appendTime, leftTime, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * Every member's memberLastProtectPosition is already set when position is above 0.
     */
    @Override
    public boolean handleProtectResult(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleProtectResult(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The seat is already marked dead and the music manager told.
     */
    @Override
    public boolean handleBoom(int position, boolean isWerewolfKing, int durTime, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleBoom(position, isWerewolfKing, durTime, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * info is the parsed boom_away payload.
     */
    @Override
    public boolean handleBoomAway(WereWolfGameSurvivorsInfo info) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleBoomAway(info);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Deaths and roles from the entries are already applied.
     */
    @Override
    public boolean handleBoomAwayResult(DeathInfo info) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleBoomAwayResult(info);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * position is 1-based or -1 when the payload had none.
     */
    @Override
    public boolean handleSaveResult(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSaveResult(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * position is 1-based or -1 when the payload had none.
     */
    @Override
    public boolean handlePoisonResult(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handlePoisonResult(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * The list parameter receives the speech message's lefts, defaulted to an empty list, and
     * duration is in seconds.
     */
    @Override
    public boolean handleSpeech(int position, int duration, boolean dead, String type, List<Integer> rights, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSpeech(position, duration, dead, type, rights, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * left and right are 1-based seats or -1 when absent.
     */
    @Override
    public boolean handleSpeechDirection(int duration, int left, int right, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSpeechDirection(duration, left, right, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * direction is the int read from the payload through getOptDurTime.
     */
    @Override
    public boolean handleSpeechDirectionResult(int direction, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSpeechDirectionResult(direction, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * position is read with optInt and shifted by one.
     */
    @Override
    public boolean handleMuteAll(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleMuteAll(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * position is read with optInt and shifted by one.
     */
    @Override
    public boolean handleUnMuteAll(int position, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleUnMuteAll(position, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Fed by change_password only; update_config and restore update the password without calling
     * it.
     */
    @Override
    public boolean handleUpdatePassword(String password, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleUpdatePassword(password, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Called after the restore rebuild, including when that rebuild stopped partway.
     */
    @Override
    public boolean handleRestoreRoom(RestoreResult result) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleRestoreRoom(result);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Called for can_speak with a duration from getOptDurTime, and during restore with
     * can_speak_duration divided by 1000.
     */
    @Override
    public boolean handleWolfCanSpeak(int duration, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleWolfCanSpeak(duration, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Called for boom_state and during restore with game_info.boomable and an empty payload.
     */
    @Override
    public boolean handleBoomState(boolean state, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleBoomState(state, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * info is the parsed check payload.
     */
    @Override
    public boolean handleSeerCheck(WereWolfGameSurvivorsInfo info, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSeerCheck(info, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * position is 1-based; state is the payload's can_save flag.
     */
    @Override
    public boolean handleSave(int position, boolean state, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleSave(position, state, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * info is the parsed poison payload.
     */
    @Override
    public boolean handlePoison(WereWolfGameSurvivorsInfo info, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handlePoison(info, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Fed by card_check_result with the payload's type string.
     */
    @Override
    public boolean handleCheckCardResult(String type, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleCheckCardResult(type, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Fed by apply_role_result with the payload's type string.
     */
    @Override
    public boolean handleRobCardResult(String type, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleRobCardResult(type, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Fed by append_time_result with the payload's type string.
     */
    @Override
    public boolean handleAppendTimeResult(String type, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleAppendTimeResult(type, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * lastProtectedPosition is 1-based or -1 when the payload had none.
     */
    @Override
    public boolean handleProtect(WereWolfGameSurvivorsInfo info, int lastProtectedPosition, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleProtect(info, lastProtectedPosition, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Context state is already reset and members cleared, the music manager told and the speaker
     * reopened.
     */
    @Override
    public boolean handleGameOver(GameOverResult result) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleGameOver(result);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * exchange is the parsed payload; no context state changes before this.
     */
    @Override
    public boolean handleExchange(WereWolfExchange exchange, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleExchange(exchange, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * result is the parsed exchange_result payload.
     */
    @Override
    public boolean handleExchangeResult(WereWolfExchangeResult result, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleExchangeResult(result, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * info is the parsed demon_check payload.
     */
    @Override
    public boolean handleDemonCheck(WereWolfGameSurvivorsInfo info, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleDemonCheck(info, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * isGod is false when the payload lacks is_god; duration comes from getOptDurTime.
     */
    @Override
    public boolean handleDemonCheckResult(boolean isGod, int duration, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleDemonCheckResult(isGod, duration, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The observer is already stored in the observer map.
     */
    @Override
    public boolean handleObserverJoin(WereWolfObserverMember member, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleObserverJoin(member, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * member is the removed observer, or null when that position was empty.
     */
    @Override
    public boolean handleObserverLeave(WereWolfObserverMember member, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleObserverLeave(member, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Called from up_seat after the new member is in the seat map.
     */
    @Override
    public boolean handleUpSeat(WereWolfObserverMember member, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleUpSeat(member, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * Called from down_seat after the member is stored under its new observer position with its
     * flags changed.
     */
    @Override
    public boolean handleToObserve(WereWolfGameMember member, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleToObserve(member, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * Called from up_seat while the member is out of the observer map but not yet seated, already
     * carrying the new position.
     */
    @Override
    public boolean handleUpSeatView(WereWolfObserverMember member, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleUpSeatView(member, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * Called from down_seat after the seat is freed but before the member's observer flag and
     * position change.
     */
    @Override
    public boolean handleToObserveView(WereWolfGameMember member, JSONObject payload) {
        for (GameEventAdapter listener : mProcessManager) {
            try {
                boolean r = listener.handleToObserveView(member, payload);
                if (r) {
                    break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


}
