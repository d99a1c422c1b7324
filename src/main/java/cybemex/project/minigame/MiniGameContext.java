/*
 * Tracks one mini-game session on the client: it enters a room through the application's
 * MiniGameEngine, follows the server's mini-game events, keeps the players seen so far and a phase
 * code, and passes each change to listeners through a MiniGameProcessManager. The constructor
 * subscribes to ServerMessageEvent and ServerResponseEvent. Those handlers, the enter-room
 * callback and most public phase methods queue their work on mSafeHandler with post, so phase
 * changes and listener calls run in queue order. initSocketEngine starts the session after
 * construction. destroy ends it by resetting GlobalUserState, emitting leave, releasing the engine
 * and then releasing the handler.
 */
package cybemex.project.minigame;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.sytarex.support.JsonUtils;

import com.garteria.RxHelper;
import com.utils.IoUtils;
import com.common.lifecycle.Destroyable;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.MainApplication;
import cybemex.project.common.engine.MiniGameEngine;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.engine.task.TaskCallback;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.ServerResponseEvent;
import cybemex.project.common.union.UnifiedBridge;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.minigame.model.MiniGameLaunch;
import cybemex.project.minigame.model.MiniGameNotify;
import cybemex.project.minigame.model.MiniGameReplay;

import org.json.JSONObject;

/**
 * 游戏状态
 */

public class MiniGameContext implements Destroyable {

    /**
     * Phase codes kept in mCurProcess, running from -2 before anything has happened to 5 at game
     * over; the setters below can move between any of them, not only forward.
     */
    protected static final int MINI_PROCESS_NONE = -2;   //默认状态  还未进过任何
    protected static final int MINI_PROCESS_LOADING_RESOURCE = -1; //资源加载
    protected static final int MINI_PROCESS_LOADING_RESOURCE_SUCCESS = 0;
    protected static final int MINI_PROCESS_LOADING = 1;  //游戏加载过程
    protected static final int MINI_PROCESS_MATCHING = 2;  //游戏在匹配过程
    protected static final int MINI_PROCESS_MATCHED = 3;   //游戏在匹配成功过程 还未双方ready
    protected static final int MINI_PROCESS_GAMING = 4;   //游戏中 双方ready之后
    protected static final int MINI_PROCESS_GAME_OVER = 5;  //游戏结束

    private static final String TAG = "MiniGameContext";

    private Context mContext;
    private View mRootView;

    private MiniGameProcessManager mProcessManager;

    /**
     * Players known in this room, filled from the enter-room result and from each join_server
     * event; checkGameMember() treats exactly two entries as a full room, so one entry or a third
     * entry both read as not full.
     */
    private List<EnterRoomResult.EnterRoomUserItem> mEnterUsers = new ArrayList<>(2);
    /**
     * All post and removePost calls go through this handler, and destroy releases it last.
     */
    private SafeHandler mSafeHandler = new SafeHandler();
    private MiniGameContextController mMiniGameContextController;
    private MiniGameLaunch mMiniGameLaunch;
    private EnterRoomResult.RoomServerMessage mRoomServerMessage;
    private String mRoomId;
    private EnterRoomResult.MiniGameRoomConfig mMiniGameRoomConfig = null;

    /**
     * Wall-clock start times from System.currentTimeMillis; 0 means the phase was never entered
     * here, since only the setters and the moves into MATCHING, LOADING or LOADING_RESOURCE write
     * them.
     */
    private long mProcessMatchingStartTime = 0;
    private long mProcessLoadingStartTime = 0;
    private long mProcessResourceLoadingStartTime = 0;
    /**
     * Current phase, one of the MINI_PROCESS_ codes; starts at NONE and changes only in the
     * enter-room callback, the join_server, start_game_server and game_over_server handlers, and
     * the phase methods below.
     */
    private int mCurProcess = MINI_PROCESS_NONE;
    /**
     * Own seat index from the enter-room result; stays -1 until entry succeeds, and kick_out
     * events are compared with it.
     */
    private int mPosition = -1;
    /**
     * Defaults to true and changes only through setAgainAble.
     */
    private boolean mAgainAble = true;

    public boolean isAgainAble() {
        return mAgainAble;
    }

    public void setAgainAble(boolean againAble) {
        mAgainAble = againAble;
    }

    /**
     * Queued on the handler, then emitted through the shared engine; if the engine or its inner
     * engine is null the message is dropped silently, and data that does not parse as a JSON
     * object is dropped after its stack trace is printed.
     */
    public void sendMessage(final String type, final String data) {
        post(() -> {
            MiniGameEngine miniGameEngine = MainApplication.getInstance().getMiniGameEngine();
            if (miniGameEngine != null && miniGameEngine.getEngine() != null) {
                try {
                    miniGameEngine.getEngine().emit(type, new JSONObject(data), null, null);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    public String getRoomId() {
        return mRoomId;
    }

    //初始化接受Global服务的回调
    private void initListener() {
        // Only events whose isMiniGame() is true are used, dispatched on their type string. Most
        // branches first pass the raw type and payload to onServerMessage and then call a typed
        // listener method; start_game_server and game_over_server skip onServerMessage, and
        // force_leave_server reaches only the controller.
        RxHelper.create(this, ServerMessageEvent.class).setCallback((event) -> {
            post(() -> {
                try {
                    if (event.isMiniGame()) {
                        //服务状态相关的全局拦截
                        if (TextUtils.equals(event.type, "join_server")) {
                            mProcessManager.onServerMessage(event.type, event.payload.toString());
                            ServerMessageEnterResult enterUser = JsonUtils.getGson().fromJson(event.payload.toString(), ServerMessageEnterResult.class);
                            EnterRoomResult.EnterRoomUserItem enterRoomUserItem = EnterRoomResult.EnterRoomUserItem.TurnIntoEnterUserItem(enterUser.user);
                            mEnterUsers.add(enterRoomUserItem);
                            if (checkGameMember()) {
                                mCurProcess = MINI_PROCESS_MATCHED;
                                mProcessManager.onMiniGameMatched();
                            }
                        } else if (TextUtils.equals(event.type, "leave_server")) {
                            mProcessManager.onServerMessage(event.type, event.payload.toString());
                            mProcessManager.onMiniGameUserLeave();
                        } else if (TextUtils.equals(event.type, "user_return_server")) {
                            mProcessManager.onServerMessage(event.type, event.payload.toString());
                            mProcessManager.onMiniGameUserReturn();
                        } else if (TextUtils.equals(event.type, "start_game_server")) {
                            mCurProcess = MINI_PROCESS_GAMING;
                            mProcessManager.onMiniGameStart(event.type, event.payload.toString());
                        } else if (TextUtils.equals(event.type, "game_over_server")) {
                            mCurProcess = MINI_PROCESS_GAME_OVER;
                            mProcessManager.onMiniGameOver(event.type, event.payload.toString());
                            UnifiedBridge.Api().SendCommendIntoRN("ACTION_MINI_GAME_OVER", event.payload);
                        } else if (TextUtils.equals(event.type, "replay_server")) {
                            mProcessManager.onServerMessage(event.type, event.payload.toString());
                            MiniGameReplay replay = JsonUtils.getGson().fromJson(event.payload.toString(), MiniGameReplay.class);
                            mProcessManager.onMiniGameReplay(replay);
                        } else if (TextUtils.equals(event.type, "kick_out")) {
                            mProcessManager.onServerMessage(event.type, event.payload.toString());
                            int position = RoomSocketEngineHelper.getPositionFromJSON(event.payload);
                            if (position == mPosition) {
                                mProcessManager.onMiniGameKickOut();
                            }
                        } else if (TextUtils.equals(event.type, "force_leave_server")) {
                            // optString yields an empty string for a missing key, and a failure
                            // leaves the empty default, so onForceLeave never gets null from this
                            // branch.
                            String message = "";
                            try {
                                message = event.payload.optString("message");
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            if (mMiniGameContextController != null) {
                                mMiniGameContextController.onForceLeave(message);
                            }
                        } else if (TextUtils.equals(event.type, "notify_server")) {
                            MiniGameNotify miniGameNotify = JsonUtils.getGson().fromJson(event.payload.toString(), MiniGameNotify.class);
                            miniGameNotify.serverType = event.type;
                            mProcessManager.onMiniGameNotify(miniGameNotify);
                            mProcessManager.onServerMessage(event.type, event.payload.toString());
                        } else if (TextUtils.equals(event.type, "friend_require_server")) {
                            MiniGameNotify miniGameNotify = JsonUtils.getGson().fromJson(event.payload.toString(), MiniGameNotify.class);
                            miniGameNotify.serverType = event.type;
                            mProcessManager.onMiniGameNotify(miniGameNotify);
                            mProcessManager.onServerMessage(event.type, event.payload.toString());
                        } else {
                            // Any other mini-game type goes only to onServerMessage.
                            try {
                                mProcessManager.onServerMessage(event.type, event.payload.toString());
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
        }).execute();
        // Responses are forwarded only when they came from the mini_game socket, and each goes to
        // onServerMessage with no phase change.
        RxHelper.create(this, ServerResponseEvent.class).setFilter((event) -> {
            return TextUtils.equals(event.getFromSocketType(), "mini_game");
        }).setCallback((event) -> {
            post(() -> {
                try {
                    mProcessManager.onServerMessage(event.type, event.payload.toString());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
        }).execute();
    }

    /**
     * mProcessManager is created before initListener subscribes, because every server handler
     * calls into it.
     */
    public MiniGameContext(Context context, View rootView, MiniGameContextController miniGameContextController) {
        mContext = context;
        mRootView = rootView;
        mProcessManager = new MiniGameProcessManager();
        mMiniGameContextController = miniGameContextController;
        initListener();
    }

    //初始化连接socket
    public void initSocketEngine(MiniGameLaunch miniGameLaunch) {
        // The launch is stored even when the engine is null, in which case nothing else happens.
        // The enter-room callback is queued: on error the controller gets onForceLeave with the
        // exception message, which may be null; on success seat, room id, media server info and
        // room config are stored, and the phase is chosen from room size and the launch's room id.
        mMiniGameLaunch = miniGameLaunch;
        MiniGameEngine miniGameEngine = MainApplication.getInstance().getMiniGameEngine();
        if (miniGameEngine != null) {
            miniGameEngine.enterRoom(miniGameLaunch, (result, e) -> {
                post(() -> {
                    if (e != null) {
                        ThrowableExtension.printStackTrace(e);
                        //进入房间发生异常，通知控制器强制离开
                        if (mMiniGameContextController != null) {
                            mMiniGameContextController.onForceLeave(e.getMessage());
                        }
                    } else { //进入房间成功后的解发
                        /**
                         * 有以下情况会进入游戏
                         * 1.自己发起游戏，对方接收了邀请   --RoomId有值  --房间有两个玩家
                         * 2.自动加入某个房间 --没有RoomId  --房间只有自己
                         * 3.开始快速匹配    --没有RoomId  --房间只有自己
                         */
                        try {
                            mPosition = result.position;
                        } catch (Exception exception) {
                            ThrowableExtension.printStackTrace(exception);
                        }
                        mRoomId = result.room.room_id;
                        Log.i(TAG, "Room Id=" + mRoomId);
                        mRoomServerMessage = result.media_server;
                        // The three global-state writes share a try with the config read, so a
                        // room with no config also skips marking the user as gaming.
                        try {
                            mMiniGameRoomConfig = result.room.config.mini_game;
                            GlobalUserState.getGlobalState().setGaming(true);
                            GlobalUserState.getGlobalState().setCurRoomId(result.room.room_id);
                            GlobalUserState.getGlobalState().setCurGameType(miniGameLaunch.getType());
                        } catch (Exception exception) {
                            ThrowableExtension.printStackTrace(exception);
                        }
                        // Listeners see the room before any onMiniGameMatched call below.
                        mProcessManager.onMiniGameEnterRoom(result);
                        //判断房间内玩家是否匹配完整
                        if (checkGameMember(result)) {
                            IoUtils.forEach(result.room.users, (integer, enterRoomUserItem) -> {
                                addEnterUsers(enterRoomUserItem);
                            });
                            mCurProcess = MINI_PROCESS_MATCHED;
                            mProcessManager.onMiniGameMatched();
                        } else {
                            try {
                                int position = result.position;
                                addEnterUsers(result.room.users.get(position));
                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                            }
                            if (mMiniGameLaunch != null) {
                                // No room id in the launch puts the session in MATCHING, where a
                                // later join_server completes it; a room id puts it in LOADING.
                                // Each records its own start time.
                                if (TextUtils.isEmpty(mMiniGameLaunch.getRoomId())) {
                                    mCurProcess = MINI_PROCESS_MATCHING;
                                    mProcessMatchingStartTime = System.currentTimeMillis();
                                } else {
                                    mCurProcess = MINI_PROCESS_LOADING;
                                    mProcessLoadingStartTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                });
            });
            miniGameEngine.disconnect();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Returns the first entry whose id differs from the current user's id, or null when the list
     * is empty or holds only the user, even twice.
     */
    public EnterRoomResult.EnterRoomUserItem getOpponent() {
        EnterRoomResult.EnterRoomUserItem opponent = null;
        for (EnterRoomResult.EnterRoomUserItem user : mEnterUsers) {
            if (!TextUtils.equals(user.id, GlobalUserState.getGlobalState().getUserId())) {
                opponent = user;
                break;
            }
        }
        return opponent;
    }

    /**
     * Unlike the other phase methods this is not posted: phase and start time change at once on
     * the caller's thread, and no listener is told.
     */
    public void reportProcessLoadingResource() {
        mCurProcess = MINI_PROCESS_LOADING_RESOURCE;
        mProcessResourceLoadingStartTime = System.currentTimeMillis();
    }

    /**
     * GAMING is set before listeners get onMiniGameStartReady, so a listener calling
     * isCurProcessGaming() sees true.
     */
    public void startGameReady() {
        post(() -> {
            mCurProcess = MINI_PROCESS_GAMING;
            mProcessManager.onMiniGameStartReady();
        });
    }

    public void forceIntoGame() {
        post(() -> {
            mCurProcess = MINI_PROCESS_GAMING;
            mProcessManager.onMiniGameForceIntoGame();
        });

    }

    /**
     * Only tells listeners; phase and engine stay as they are, and destroy is still a separate
     * call.
     */
    public void forceDestroy(String reason) {
        post(() -> {
            mProcessManager.onForceDestroy(reason);
        });
    }

    /**
     * Sets GAME_OVER before onMiniGameOverReady, as the game_over_server branch does for the
     * server event.
     */
    public void gameOverReady(String message) {
        post(() -> {
            mCurProcess = MINI_PROCESS_GAME_OVER;
            mProcessManager.onMiniGameOverReady(message);
        });
    }

    public void loadUrlError(String url) {
        post(() -> {
            mProcessManager.onLoadUrlError(url);
        });

    }

    /**
     * Moves to LOADING_RESOURCE_SUCCESS before listeners get onLoadUrlFinish.
     */
    public void loadUrlFinish() {
        post(() -> {
            mCurProcess = MINI_PROCESS_LOADING_RESOURCE_SUCCESS;
            mProcessManager.onLoadUrlFinish();
        });

    }

    /**
     * Appends without checking for duplicates, so a repeated user pushes the count past two and
     * checkGameMember() then reports not full.
     */
    public void addEnterUsers(EnterRoomResult.EnterRoomUserItem user) {
        mEnterUsers.add(user);
    }

    public void addAllEnterUsers(List<EnterRoomResult.EnterRoomUserItem> users) {
        mEnterUsers.addAll(users);
    }


    /**
     * Call only before destroy, which sets mProcessManager to null.
     */
    public void registerProcess(MiniGameListener miniGameListener) {
        mProcessManager.add(miniGameListener);
    }

    public void unRegisterProcess(MiniGameListener miniGameListener) {
        mProcessManager.remove(miniGameListener);
    }

    public MiniGameLaunch getMiniGameLaunch() {
        return mMiniGameLaunch;
    }

    public EnterRoomResult.RoomServerMessage getRoomServerMessage() {
        return mRoomServerMessage;
    }

    public boolean checkGameMember() {
        boolean isFull = false;
        try {
            isFull = mEnterUsers.size() == 2;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isFull;
    }

    /**
     * Same two-player test on the server's user list; a null room or user list is caught and
     * counts as not full.
     */
    public boolean checkGameMember(EnterRoomResult result) {
        boolean isFull = false;
        try {
            isFull = result.room.users.size() == 2;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isFull;
    }

    public boolean isCurProcessResourceLoading() {
        return mCurProcess == MINI_PROCESS_LOADING_RESOURCE;
    }

    public boolean isCurProcessLoading() {
        return mCurProcess == MINI_PROCESS_LOADING;
    }

    public boolean isCurProcessMatching() {
        return mCurProcess == MINI_PROCESS_MATCHING;
    }

    public boolean isCurProcessMatched() {
        return mCurProcess == MINI_PROCESS_MATCHED;
    }

    public boolean isCurProcessGaming() {
        return mCurProcess == MINI_PROCESS_GAMING;
    }

    public boolean isCurProcessGameOver() {
        return mCurProcess == MINI_PROCESS_GAME_OVER;
    }

    public long getProcessMatchingStartTime() {
        return mProcessMatchingStartTime;
    }

    public long getProcessLoadingStartTime() {
        return mProcessLoadingStartTime;
    }

    public void setProcessMatchingStartTime(long time) {
        mProcessMatchingStartTime = time;
    }

    public long getProcessResourceLoadingStartTime() {
        return mProcessResourceLoadingStartTime;
    }

    public void setProcessResourceLoadingStartTime(long processResourceLoadingStartTime) {
        mProcessResourceLoadingStartTime = processResourceLoadingStartTime;
    }

    public void post(Runnable runnable) {
        post(runnable, 0);
    }

    /**
     * Removes only the exact Runnable instance given to post; the lambdas posted inside this class
     * are not kept, so they cannot be removed this way.
     */
    public void removePost(Runnable runnable) {
        mSafeHandler.removeCallbacks(runnable);
    }

    public void post(Runnable runnable, long delay) {
        mSafeHandler.postDelaySafely(runnable, delay);
    }

    /**
     * Global state is reset and listeners destroyed first, then the engine is sent leave and
     * released, and the handler goes last; the engine block has its own try, so the handler and
     * player list are still cleaned up if it throws.
     */
    @Override
    public void destroy() {
        RxHelper.register(this);
        GlobalUserState.getGlobalState().setGaming(false);
        GlobalUserState.getGlobalState().setCurGameType("");
        GlobalUserState.getGlobalState().setCurRoomId("");
        if (mProcessManager != null) {
            mProcessManager.destroy();
            mProcessManager = null;
        }
        if (mMiniGameLaunch!=null){
            mMiniGameLaunch=null;
        }
        //强制释放Engine
        try {
            MiniGameEngine miniGameEngine = MainApplication.getInstance().getMiniGameEngine();
            if (miniGameEngine != null && miniGameEngine.getEngine() != null) {
                miniGameEngine.getEngine().emit("leave", (JSONObject) null, (TaskCallback) null, (TaskCallback) null);
                RoomSocketEngineHelper.userLeaveReportRN();
                miniGameEngine.getEngine().release();
                Log.i(TAG, "destroy: Engine release");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        mSafeHandler.release();
        mEnterUsers.clear();
    }
}
