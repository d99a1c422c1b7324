/*
 * Builds the end-of-round dialog entirely in code as one vertical column: texts for the result,
 * the optional reason, the score and the level message, then an initially empty state line, then
 * five buttons. Each button's action leaves the dialog as an event handed to RxHelper.cancel,
 * either a MiniGameMessageEvent for the game socket or a request to open the chat or exit, so the
 * dialog holds no connection itself. Later messages reach it through updateState and updateNotify,
 * which only rewrite the state line and change the replay and add-friend buttons kept in fields.
 */
package cybemex.project.minigame.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.R;
import com.datasource.GlobalUserState;
import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.engine.MiniGameEngine;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.minigame.MiniGameContext;
import cybemex.project.minigame.event.MiniGameExitEvent;
import cybemex.project.minigame.event.MiniGameMessageEvent;
import cybemex.project.minigame.event.MiniGameOpenChatEvent;
import cybemex.project.minigame.model.MiniGameNotify;
import cybemex.project.minigame.model.MiniGameOver;
import cybemex.project.minigame.model.MiniGameReplay;

/**
 * 小游戏结束弹窗: the result (win, lose or tie, with the reason), the match score against this
 * opponent and the level change, then the choices: play again, change opponent, add friend, chat
 * with the opponent, or leave. Replay requests and notices from the opponent update the state
 * line.
 */
public class MiniGameFinishDialog extends SafeDialog {

    /**
     * Only the state line and the three buttons that change after construction are kept; the chat
     * and exit buttons are not touched again once added.
     */
    private final MiniGameContext mGameContext;
    private final TextView mState;
    private final Button mReplay;
    private final Button mChange;
    private final Button mAddFriend;

    public MiniGameFinishDialog(MiniGameContext gameContext, MiniGameOver over, MiniGameOver.ScoreData scoreData, boolean userLeft) {
        super(gameContext.getContext(), R.style.DarkDialogAllowDismiss);
        mGameContext = gameContext;
        // Back cannot close it, so from the player's side it goes away only through the buttons
        // that call dismiss.
        setCancelable(false);

        String selfId = GlobalUserState.getGlobalState().getUserId();
        EnterRoomResult.EnterRoomUserItem opponent = gameContext.getOpponent();
        // With no opponent known, opponentId is null and is passed as null to the score lookup
        // below.
        String opponentId = opponent != null ? opponent.id : null;

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#2b2350"));
        int padding = ScreenUtils.dpToPx(16f);
        root.setPadding(padding, padding, padding, padding);

        int result;
        // Tie is tested first, so a tied result shows the tie text whatever isWin would return.
        if (over.isTie()) {
            result = R.string.mini_game_finish_tie;
        } else if (over.isWin(selfId)) {
            result = R.string.mini_game_finish_win;
        } else {
            result = R.string.mini_game_finish_lose;
        }
        addText(root, MessageUtils.getString(result), 22);
        String reason = over.overReason();
        if (!TextUtils.isEmpty(reason)) {
            addText(root, reason, 14);
        }
        // The score line appears only when history data came with the result, with this player's
        // score first and the opponent's second.
        if (over.history_data != null) {
            addText(root, MessageUtils.getString(R.string.mini_game_finish_score,
                    over.getScoreFromHistory(selfId), over.getScoreFromHistory(opponentId)), 18);
        }
        if (scoreData != null && !TextUtils.isEmpty(scoreData.msg)) {
            addText(root, scoreData.msg, 14);
        }
        // Created empty so later updates have a fixed place in the column, between the texts and
        // the buttons.
        mState = addText(root, "", 14);

        // Disabling itself keeps the replay request from going out twice while the player waits
        // for the opponent.
        mReplay = addButton(root, R.string.mini_game_finish_replay, v -> {
            send("replay", MiniGameEngine.replayMessage());
            v.setEnabled(false);
            mState.setText(MessageUtils.getString(R.string.mini_game_waiting_other));
        });
        // A new-opponent request also goes out with the "replay" type, only with a different
        // payload, and closes the dialog at once without waiting for an answer.
        mChange = addButton(root, R.string.mini_game_finish_change, v -> {
            send("replay", MiniGameEngine.changeOppoMessage());
            dismiss();
        });
        // Add friend goes out as a "notify" message; the button stays disabled, and updateNotify
        // hides it once the two are friends.
        mAddFriend = addButton(root, R.string.mini_game_finish_add_friend, v -> {
            send("notify", MiniGameEngine.requireMessage());
            v.setEnabled(false);
        });
        // Chat and exit dismiss the dialog first and only then hand their event on.
        addButton(root, R.string.mini_game_finish_chat, v -> {
            dismiss();
            RxHelper.cancel(new MiniGameOpenChatEvent());
        });
        addButton(root, R.string.mini_game_finish_exit, v -> {
            dismiss();
            RxHelper.cancel(new MiniGameExitEvent());
        });

        // Order matters here: the context's replay flag is applied first, so when userLeft is true
        // onOpponentLeft still ends with replay disabled.
        mReplay.setEnabled(gameContext.isAgainAble());
        if (userLeft) {
            onOpponentLeft();
        }
        setContentView(root);
    }

    /**
     * The opponent asked for another round, or left for a new opponent.
     */
    public void updateState(MiniGameReplay replay) {
        // A replay sent by this player itself is ignored, so only the opponent's requests change
        // the state line.
        if (replay == null || TextUtils.equals(replay.user_id, GlobalUserState.getGlobalState().getUserId())) {
            return;
        }
        // change_oppo is tested before replay, so when both are set the opponent is treated as
        // gone.
        if (replay.change_oppo) {
            onOpponentLeft();
        } else if (replay.replay) {
            mState.setText(MessageUtils.getString(R.string.mini_game_finish_opponent_replay));
        }
    }

    /**
     * A notice for this player: its text is shown; once the two are friends, adding is no longer
     * offered.
     */
    public void updateNotify(MiniGameNotify notify) {
        if (notify == null) {
            return;
        }
        // An empty message keeps the current state text; is_friend is applied either way.
        if (!TextUtils.isEmpty(notify.msg)) {
            mState.setText(notify.msg);
        }
        if (notify.is_friend) {
            mAddFriend.setVisibility(View.GONE);
        }
    }

    /**
     * Only replay and add friend are disabled; change, chat and exit stay usable so the player can
     * move on.
     */
    private void onOpponentLeft() {
        mReplay.setEnabled(false);
        mAddFriend.setEnabled(false);
        mState.setText(MessageUtils.getString(R.string.mini_game_opponent_leave));
    }

    /**
     * type is the socket event name, "replay" or "notify" in this dialog, and payload is the text
     * built by MiniGameEngine.
     */
    private void send(String type, String payload) {
        RxHelper.cancel(new MiniGameMessageEvent(type, payload));
    }

    /**
     * sizeSp goes to setTextSize(float), which takes scaled pixels; the view is returned so a
     * caller can keep it, as the constructor does with mState.
     */
    private TextView addText(LinearLayout root, String text, int sizeSp) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(sizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        root.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Fixed at 200dp wide with 8dp above, centred by the root's horizontal gravity; returned so
     * the constructor can keep the buttons it changes later.
     */
    private Button addButton(LinearLayout root, int textId, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(MessageUtils.getString(textId));
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(200f), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtils.dpToPx(8f);
        root.addView(button, params);
        return button;
    }

    /**
     * Nothing to free here: the dialog holds only its views and the game context.
     */
    @Override
    protected void release() {
    }
}
