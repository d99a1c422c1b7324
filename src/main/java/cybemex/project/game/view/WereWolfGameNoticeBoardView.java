/*
 * Drives the room's notice line and its countdown from game events. The constructor looks up the
 * two TextViews in the room's root view and registers itself with WereWolfGameContext. Each
 * handled event swaps in a string built by MessageUtils and returns false. Only one CountDownView
 * exists at a time, because starting one, its finish, game over and destroy all go through
 * cancelCountDown. destroy unregisters and drops the views, which is why the text and countdown
 * helpers check for null.
 */
package cybemex.project.game.view;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import org.json.JSONObject;

import cybemex.project.common.model.DeathInfo;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.LinkResult;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.common.utils.CountDownView;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.GameEventAdapter;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;

/**
 * The system notice board of a werewolf room: one line telling what the game is at (night, day,
 * sheriff election, vote, result) and a countdown next to it. It listens to the room's game
 * events and, like the other room views, lets every event go on to the next listener.
 */
public class WereWolfGameNoticeBoardView extends GameEventAdapter implements CountDownView.CountDownFinish, Destroyable {

    private static final String TAG = "WereWolfNoticeBoard";

    private WereWolfGameContext mWereWolfGameContext;

    private TextView mBoardText;

    private TextView mBoardCountDown;

    private CountDownView mCountDownView;

    /**
     * What the running countdown is for; empty while none runs.
     */
    private String mCountDownTag = "";

    public WereWolfGameNoticeBoardView(WereWolfGameContext context) {
        mWereWolfGameContext = context;
        View rootView = context.getGameRootView();
        mBoardText = rootView.findViewById(R.id.id_werewolf_system_board_text);
        mBoardCountDown = rootView.findViewById(R.id.id_werewolf_system_board_countdown);
        // The countdown field stays hidden until setSystemBoardCountDown starts a countdown.
        mBoardCountDown.setVisibility(View.GONE);
        context.registerProcessListener(this);
    }

    /**
     * Shows a countdown of time seconds on the board; any earlier one stops. 0 or less only stops
     * it.
     */
    public void setSystemBoardCountDown(String tag, int time) {
        Log.i(TAG, "setSystemBoardCountDown: " + tag + " " + time);
        // Cancelling first makes a new call replace a running countdown instead of running two on
        // the same TextView.
        cancelCountDown();
        if (time <= 0) {
            return;
        }
        // In this class the tag is only read for the log line when the countdown ends.
        mCountDownTag = tag;
        mBoardCountDown.setVisibility(View.VISIBLE);
        mCountDownView = new CountDownView(mBoardCountDown, time, this);
        mCountDownView.setCountDownRule(R.string.werewolf_game_countdown);
        mCountDownView.start();
    }

    private void cancelCountDown() {
        if (mCountDownView != null) {
            mCountDownView.cancel();
            mCountDownView = null;
        }
        // Resetting the tag here keeps it empty whenever no countdown runs, including after
        // onFinish.
        mCountDownTag = "";
        if (mBoardCountDown != null) {
            mBoardCountDown.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinish() {
        Log.i(TAG, "count down finished: " + mCountDownTag);
        // A finished countdown is cleaned up like a cancelled one: the field is hidden and
        // mCountDownView is dropped.
        cancelCountDown();
    }

    private void setBoardText(String text) {
        if (mBoardText != null) {
            mBoardText.setText(text);
        }
    }

    @Override
    public boolean handleStart(StartResult startResult, JSONObject message) {
        setBoardText(MessageUtils.getSystemBoardGameStartString());
        return false;
    }

    @Override
    public boolean handleSunSet(int day, int duration, JSONObject message) {
        // duration is not used here; the board shows only the day and the sunset key.
        setBoardText(MessageUtils.getSystemBoardSunStateString(day, "sunset"));
        return false;
    }

    @Override
    public boolean handleSunUp(int day, JSONObject message) {
        setBoardText(MessageUtils.getSystemBoardSunStateString(day, "sunup"));
        return false;
    }

    @Override
    public boolean handleDeathInfo(DeathInfo deathInfo) {
        setBoardText(MessageUtils.getSystemBoardDeathInfoString(deathInfo));
        return false;
    }

    @Override
    public boolean handleApply(int time, JSONObject message) {
        setBoardText(MessageUtils.getSystemBoardApplyString());
        return false;
    }

    @Override
    public boolean handleVote(int round, WereWolfGameSurvivorsInfo gameSurvivorsInfo, JSONObject message) {
        setBoardText(MessageUtils.getSystemBoardVoteString());
        return false;
    }

    @Override
    public boolean handleVoteResult(VoteResultInfo voteResultInfo) {
        // A null result leaves the previous board text in place.
        if (voteResultInfo != null) {
            setBoardText(MessageUtils.getBoardVoteResult(voteResultInfo));
        }
        return false;
    }

    @Override
    public boolean handleLink(int round, JSONObject message) {
        setBoardText(MessageUtils.getSystemBoardLinkString());
        return false;
    }

    @Override
    public boolean handleLinkResult(LinkResult linkResult) {
        setBoardText(MessageUtils.getSystemBoardLinkResultString());
        return false;
    }

    @Override
    public boolean handleTakeAway(WereWolfGameSurvivorsInfo gameSurvivorsInfo, JSONObject message) {
        setBoardText(MessageUtils.getSystemBoardTakeAwayString());
        return false;
    }

    @Override
    public boolean handleHandOver(WereWolfGameSurvivorsInfo gameSurvivorsInfo) {
        setBoardText(MessageUtils.getSystemBoardHandOverMessage());
        return false;
    }

    @Override
    public boolean handleGameOver(GameOverResult gameOverResult) {
        // Game over clears the line and stops any countdown.
        setBoardText("");
        cancelCountDown();
        return false;
    }

    @Override
    public void destroy() {
        cancelCountDown();
        // The null check means a second destroy call only repeats the countdown cleanup.
        if (mWereWolfGameContext != null) {
            mWereWolfGameContext.unRegisterProcessListener(this);
            mWereWolfGameContext = null;
        }
        // Once these are null, setBoardText and cancelCountDown skip the views.
        mBoardText = null;
        mBoardCountDown = null;
    }
}
