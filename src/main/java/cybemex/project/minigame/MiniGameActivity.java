/*
 * Hosts one mini game session, from loading the game page through matching, play and the result
 * dialog, until teardown. onCreate reads the launch description, builds a prepare view and a web
 * game view around a shared MiniGameContext, and starts loadGame. The first finished page load
 * calls initMatchOrLoading, which starts the socket engine. From then on, MiniGameListener
 * callbacks and bus subscriptions move the prepare view through its screens, call enterGame and
 * build and update the finish dialog. exitGame releases the views, context and engine and nulls
 * them, so work posted later through runOnUiThreadSafely is dropped instead of touching released
 * objects.
 */
package cybemex.project.minigame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.transport.TransportHelper;
import com.R;
import com.datasource.GlobalUserState;

import cybemex.project.ProjectConfig;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.engine.OrbitEngineManager;
import cybemex.project.common.event.SocketEvent;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.dialog.WereWolfHintDialog;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.minigame.dialog.MiniGameFinishDialog;
import cybemex.project.minigame.event.MiniGameOpenChatEvent;
import cybemex.project.minigame.event.MiniGameExitEvent;
import cybemex.project.minigame.event.MiniGameMessageEvent;
import cybemex.project.minigame.loader.MiniGameLoadCallback;
import cybemex.project.minigame.loader.MiniGameResourceLoader;
import cybemex.project.minigame.model.MiniGameLaunch;
import cybemex.project.minigame.model.MiniGameNotify;
import cybemex.project.minigame.model.MiniGameOver;
import cybemex.project.minigame.model.MiniGameReplay;
import cybemex.project.minigame.model.MiniGameRoomDestroy;
import cybemex.project.minigame.view.MiniGamePrepareView;
import cybemex.project.minigame.view.MiniGameView;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import org.json.JSONObject;

public class MiniGameActivity extends SafeActivity implements MiniGameContextController {

    /**
     * 启动 activity
     */
    public static void start(Context context, MiniGameLaunch launch) {
        // The launch object is not put in the intent; it is stored in TransportHelper under the
        // key "MiniGameActivity", and onCreate reads it back with the same key, so the two strings
        // must stay identical.
        Intent intent = new Intent(context, MiniGameActivity.class);
        TransportHelper.putTransportable("MiniGameActivity", launch);
        context.startActivity(intent);
    }

    private static final String TAG = "MiniGameActivity";

    /**
     * Lets enterGame run its switch to the game view only once, even when both start-ready and
     * force-into-game callbacks arrive.
     */
    private boolean gameStarted = false;

    private MiniGameLaunch launch;

    /**
     * Counts page reloads after load errors. With a limit of 3, errors one to three reload and
     * raise the count to 1, 2 and 3; the fourth error sees 3 >= 3 and forces the user out. A
     * successful page load resets it to 0.
     */
    private int loadRetryCount = 0;
    private final int maxLoadRetries = 3;

    private MiniGameContext gameContext;

    private View backView;
    private View exitView;

    private MiniGameView gameView;
    private MiniGamePrepareView prepareView;

    /**
     * Makes initMatchOrLoading, and so socket setup, run only on the first page-finished event;
     * later reloads that finish are only logged. exitGame resets it.
     */
    private boolean urlLoaded = false;

    private boolean pendingFlag = false;

    /**
     * Built in onMiniGameOver, shown in onMiniGameOverReady, updated by replay and notify events,
     * and dismissed when a new round starts.
     */
    private MiniGameFinishDialog finishDialog;

    private WereWolfHintDialog hintDialog;

    @Override
    protected void onActivityWindowInitFinish() {

    }

    /**
     * 展示加载资源界面
     */
    private void showLoadingResource() {
        // Reports the loading-resource phase to the context before the screen changes, so the
        // context's phase checks (as in onLoadUrlError) see it.
        if (gameContext != null) {
            gameContext.reportProcessLoadingResource();
        }
        prepareView.turnIntoLoadingResource();
    }

    /**
     * 资源加载界面开始倒计时展示
     */
    private void startCountdown() {
        prepareView.startCounting();
    }

    /**
     * 展示正在加载界面
     */
    private void showLoading() {
        prepareView.turnIntoLoading();
    }

    /**
     * 展示匹配界面
     */
    private void showMatching() {
        // The back button becomes visible only in the matching and matched screens, giving a way
        // out without the confirmation that the exit button asks for.
        backView.setVisibility(View.VISIBLE);
        prepareView.turnIntoMatching();
    }

    /**
     * Set when the opponent leaves and cleared when they return; the value at game-over is handed
     * to the finish dialog.
     */
    private boolean userLeft;

    /**
     * 进入游戏
     */
    private void enterGame() {
        if (!gameStarted) {
            // The prepare view is released and hidden before the game view is shown, and
            // orientation switches to landscape only at this point, so the prepare screens keep
            // the default orientation.
            prepareView.release();
            prepareView.gone();
            if (launch.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            gameView.show();
            gameStarted = true;
        }
    }

    /**
     * 展示匹配成功界面
     */
    private void showMatched(String avatarUrl) {
        backView.setVisibility(View.VISIBLE);
        prepareView.turnIntoMatched(avatarUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * 初始化窗口
     */
    private void setupFullscreenWindow() {
        // Window setup is wrapped so that an exception here is only printed and onCreate still
        // goes on to set the content view.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // setStatusBarColor exists only from API 21, so edge-to-edge layout and the
            // transparent status bar are applied only there.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local variable shadows the field. Without a launch, exitGame runs while views and
        // context are still null, so its null checks skip them and it only shuts down the engine
        // and finishes.
        MiniGameLaunch launch = (MiniGameLaunch) TransportHelper.getTransport("MiniGameActivity");
        if (launch != null) {
            this.launch = launch;
        }
        if (launch == null) {
            exitGame();
            return;
        }

        View contentView = View.inflate(this, R.layout.layout_amusement_activity, null);
        backView = contentView.findViewById(R.id.id_mini_game_back);
        exitView = contentView.findViewById(R.id.id_mini_game_exit);
        // Exit asks for confirmation: the positive action dismisses the dialog and tears down, the
        // negative one only dismisses it.
        exitView.setOnClickListener((v) -> {
            hintDialog = new WereWolfHintDialog(this, WereWolfStringUtils.getString(R.string.dialog_hint),
                    WereWolfStringUtils.getString(R.string.leave_notdead_not_in_game), (view) -> {
                if (hintDialog != null) {
                    hintDialog.dismiss();
                }
                exitGame();
            }, (view) -> {
                if (hintDialog != null) {
                    hintDialog.dismiss();
                }
            });
            hintDialog.showDialog(0);
        });
        backView.setOnClickListener(v -> {
            exitGame();
        });


        // The context must exist before the prepare and game views, which take it in their
        // constructors. The listener below reads gameView, which is only assigned after
        // registration.
        gameContext = new MiniGameContext(this, contentView, this);
        gameContext.registerProcess(new MiniGameListener() {

            @Override
            public boolean onMiniGameEnterRoom(EnterRoomResult result) {
                Log.i(TAG, "onMiniGameEnterRoom: ");
                // The enter-room result is serialized with Gson and passed to the page as the
                // "enter_init" command.
                gameView.postJSDirectlyCommend("enter_init", JsonUtils.getGson().toJson(result));
                return true;
            }

            @Override
            public boolean onMiniGameMatched() {
                Log.i(TAG, "onMiniGameMatched: ");
                EnterRoomResult.EnterRoomUserItem opponent = gameContext.getOpponent();
                if (opponent != null) {
                    // Falls back to an empty avatar when the context has no opponent.
                    showMatched(opponent.avatar);
                } else {
                    showMatched("");
                }
                return true;
            }

            @Override
            public boolean onMiniGameUserReturn() {
                userLeft = false;
                return true;
            }

            @Override
            public boolean onMiniGameKickOut() {
                onForceLeave(MessageUtils.getString(R.string.you_have_been_kick_out));
                return true;
            }

            @Override
            public boolean onMiniGameUserLeave() {
                Log.i(TAG, "onMiniGameUserLeave: ");
                userLeft = true;
                // Only an opponent leaving before play (matching or loading) ends the session.
                // During play or after game over the departure is only recorded in userLeft for
                // the finish dialog.
                if (!gameContext.isCurProcessGaming()
                        && !gameContext.isCurProcessGameOver()) {
                    onForceLeave(getString(R.string.mini_game_opponent_leave));
                }
                return true;
            }

            @Override
            public boolean onMiniGameStartReady() {
                Log.i(TAG, "onMiniGameStartReady: ");
                // A start-ready event also closes the previous round's result dialog when a new
                // round begins.
                if (finishDialog != null && finishDialog.isShowing()) {
                    finishDialog.dismiss();
                }
                enterGame();
                return true;
            }

            @Override
            public boolean onMiniGameForceIntoGame() {
                Log.i(TAG, "onMiniGameForceIntoGame: ");
                enterGame();
                return true;
            }

            @Override
            public boolean onMiniGameOver(String event, String data) {
                Log.i(TAG, "onMiniGameOver: ");
                // The page gets the game-over event first, then the same data is parsed for the
                // dialog.
                gameView.postJSDirectlyCommend(event, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    MiniGameOver over = JsonUtils.getGson().fromJson(data, MiniGameOver.class);
                    MiniGameOver.ScoreData scoreData = null;
                    try {
                        // Score data is keyed by the current user's id. The inner catch leaves
                        // scoreData null when that entry is missing, and the dialog is still
                        // built; if the data is not valid JSON the outer catch keeps whatever
                        // finishDialog held before.
                        scoreData = JsonUtils.getGson().fromJson(jsonObject.
                                optJSONObject("score_data").
                                optJSONObject(GlobalUserState.getGlobalState().getUserId()).
                                toString(), MiniGameOver.ScoreData.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finishDialog = new MiniGameFinishDialog(gameContext, over, scoreData, userLeft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onMiniGameOverReady(String data) {
                Log.i(TAG, "onMiniGameOverReady: ");
                // Shows the dialog only if onMiniGameOver managed to build it and it is not
                // already on screen.
                if (finishDialog != null && !finishDialog.isShowing()) {
                    finishDialog.show();
                }
                return true;
            }

            @Override
            public boolean onLoadUrlFinish() {
                Log.i(TAG, "onLoadUrlFinish: ");
                if (!urlLoaded) {
                    urlLoaded = true;
                    initMatchOrLoading();
                    loadRetryCount = 0;
                } else {
                    Log.i(TAG, "onLoadUrlFinish: url has been finished");
                }
                return true;
            }


            @Override
            public boolean onLoadUrlError(String url) {
                Log.i(TAG, "onLoadUrlError: ");
                // Retrying only happens before any match, loading, play or game-over phase is
                // reached, so load errors during a session are ignored.
                if (!gameContext.isCurProcessMatching()
                        && !gameContext.isCurProcessLoading()
                        && !gameContext.isCurProcessMatched()
                        && !gameContext.isCurProcessGaming()
                        && !gameContext.isCurProcessGameOver()) {
                    if (loadRetryCount >= maxLoadRetries) {
                        onForceLeave(MessageUtils.getString(R.string.mini_game_resource_loading_error));
                        loadRetryCount = 0;
                    } else {
                        gameView.reload();
                        loadRetryCount++;
                    }
                }
                return true;
            }

            @Override
            public boolean onMiniGameReplay(MiniGameReplay replay) {
                // Replay and notify updates are dropped when no finish dialog exists.
                if (finishDialog != null) {
                    finishDialog.updateState(replay);
                }
                return true;
            }

            @Override
            public boolean onMiniGameNotify(MiniGameNotify notify) {
                if (finishDialog != null) {
                    finishDialog.updateNotify(notify);
                }
                return true;
            }

            @Override
            public boolean onForceDestroy(String message) {
                onForceLeave(message);
                return true;
            }
        });

        prepareView = new MiniGamePrepareView(gameContext, launch);
        gameView = new MiniGameView(gameContext);
        setupFullscreenWindow();
        setContentView(contentView);
        registerEventListeners();
        loadGame();
    }

    @Override
    public void runOnUiThreadSafely(Runnable runnable) {
        runOnUiThreadSafely(runnable, 0);
    }

    @Override
    public void runOnUiThreadSafely(Runnable runnable, long delay) {
        // Runnables go through the context's handler. After exitGame nulls the context they are
        // silently discarded, which keeps late events from acting on a torn-down screen.
        if (gameContext != null) {
            gameContext.post(runnable, delay);
        }
    }

    /**
     * 是否已经销毁
     */
    private boolean destroyed = false;

    /**
     * 注册监听
     */
    private void registerEventListeners() {
        //收到销毁房间消息
        RxHelper.create(this, MiniGameRoomDestroy.class).setCallback((destroy -> {
            // Reacts only when the destroyed room id is non-empty and matches this launch's room,
            // so events for other rooms are ignored.
            runOnUiThread(() -> {
                if (TextUtils.equals(launch.getRoomId(), destroy.data.room_id)
                        && !TextUtils.isEmpty(destroy.data.room_id)) {
                    onForceLeave(MessageUtils.getString(R.string.mini_game_opponent_leave));
                }
            });
        })).execute();

        RxHelper.create(this, MiniGameMessageEvent.class).setCallback((message) -> {
            runOnUiThreadSafely(() -> {
                if (gameContext != null) {
                    // Forwards page-originated messages to the server through the context.
                    gameContext.sendMessage(message.getType(), message.getPayload());
                }
            });
        }).execute();

        RxHelper.create(this, MiniGameExitEvent.class).setCallback((event) -> {
            runOnUiThreadSafely(() -> {
                exitGame();
            });
        }).execute();


        // Only socket events tagged "mini_game" are handled. Action 1 (disconnect) and action 2
        // (reconnect) become page commands; other action values do nothing.
        RxHelper.create(this, SocketEvent.SocketConnectStateEvent.class).
                setFilter((event) -> TextUtils.equals(event.getIntent(), "mini_game")).
                setCallback((event) -> {
                    runOnUiThreadSafely(() -> {
                        // 1: 连接断开, 2: 重新连接
                        switch (event.getAction()) {
                            case 1:
                                if (gameView != null) {
                                    gameView.postJSDirectlyCommend("server_disconnect", "{}");
                                }
                                break;
                            case 2:
                                if (gameView != null) {
                                    gameView.postJSDirectlyCommend("server_connect", "{}");
                                }
                                break;
                        }
                    });
                }).execute();

        RxHelper.create(this, SocketEvent.ReConnectedFailedEvent.class).
                setFilter((event) -> TextUtils.equals(event.getIntent(), "mini_game")).
                setCallback((event) -> {
                    runOnUiThreadSafely(() -> {
                        // A failed reconnect ends the session after a toast.
                        ToastUtils.showLong(MessageUtils.getString(R.string.you_have_been_disconnected));
                        exitGame();
                    });
                }).execute();


        RxHelper.create(this, MiniGameOpenChatEvent.class).setCallback((event) -> runOnUiThreadSafely(() -> {

            try {
                // Builds chat identities for the current user and the opponent and opens a
                // conversation. The catch also covers a missing opponent, and the game is exited
                // either way.
                UserData mineData = UserData.createUserData(GlobalUserState.getGlobalState().getUserId(),
                        GlobalUserState.getGlobalState().getUserName(),
                        GlobalUserState.getGlobalState().getUserSex(),
                        GlobalUserState.getGlobalState().getUserIcon());
                EnterRoomResult.EnterRoomUserItem opponent = gameContext.getOpponent();
                UserData opponentData = UserData.createUserData(opponent.id, opponent.name, opponent.sex, opponent.avatar);
                String conversationId = "";
                LCIMConversationActivity.Launch(this, conversationId, opponentData.userId, opponentData, mineData, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exitGame();
        })).execute();
    }

    /**
     * 加载游戏
     */
    private void loadGame() {

        // The loading screen and its countdown start before any loading begins.
        showLoadingResource();
        startCountdown();

        // With no download URL the remote game URL is loaded directly. Otherwise the resource
        // loader fetches the package by game type and URL and calls back with a local path.
        if (TextUtils.isEmpty(launch.getGameDownloadUrl())) {
            gameView.load(launch.getGameUrl());
            Logger.debug(TAG, "load use url");
        } else {
            String userDefinedUrl = launch.getGameDownloadUrl();
            MiniGameResourceLoader.instance.load(launch.getType(), userDefinedUrl, new MiniGameLoadCallback() {
                @Override
                public void onLoaded(String path) {
                    runOnUiThreadSafely(() -> {
                        // Loader callbacks are moved onto the UI thread through the context, so a
                        // result that arrives after exit is discarded.
                        gameView.load(path);
                    });
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onError(String message) {
                    runOnUiThreadSafely(() -> {
                        onForceLeave(message);
                    });
                }

                @Override
                public boolean isDestroyed() {
                    // Lets the loader query destroyed, which exitGame sets first.
                    return destroyed;
                }
            });
            Logger.debug(TAG, "load use local url");
        }
    }

    /**
     * 根据是否已有房间号展示匹配或加载界面, 并初始化 socket
     */
    private void initMatchOrLoading() {
        // Without a room id the user is matched with an opponent; with one, the loading screen is
        // shown instead. The socket engine starts only here, after the page has loaded, so page
        // commands from socket events have a page to reach.
        if (TextUtils.isEmpty(launch.getRoomId())) {
            showMatching();
        } else {
            showLoading();
        }
        gameContext.initSocketEngine(launch);
    }


    /**
     * 离开游戏
     */
    private void exitGame() {
        // Set before anything is released so a pending resource load can see the exit.
        destroyed = true;
        if (prepareView != null) {
            prepareView.destroy();
            prepareView = null;
        }

        if (gameView != null) {
            gameView.destroy();
            gameView = null;
        }

        if (gameContext != null) {
            gameContext.destroy();
            gameContext = null;
        }
        try {
            // Dismissal is guarded because the dialog's window may already be gone.
            if (finishDialog != null && finishDialog.isShowing()) {
                finishDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish is deferred until the engine shutdown callback, and is posted to the UI thread
        // from there.
        OrbitEngineManager.INSTANCE.shutDown(() -> {
            runOnUiThread(() -> finish());
        });
        // Resets page-load state and clears the resource loader so a later launch starts fresh.
        urlLoaded = false;
        MiniGameResourceLoader.instance.clear();
    }

    @Override
    public void finish() {
        super.finish();
        RxHelper.register(this);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the game; it only reloads the page when the config flag is set, and
        // otherwise does nothing.
        if (ProjectConfig.reloadOnBack) {
            gameView.reload();
        }
    }

    @Override
    public void onForceLeave(String message) {
        // Shows the given message, or a generic error text when it is empty, then posts the
        // teardown through the context.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        } else {
            showToast(MessageUtils.getString(R.string.string_unkown_error));
        }
        runOnUiThreadSafely(() -> {
            exitGame();
        });
    }
}
