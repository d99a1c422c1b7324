/*
 * Binds the voice room's header views and one status card, then switches that card between game
 * phases: a player's word, the master's two words, vote results, ties, bomb-word prompts, tips and
 * game over. Each show method hides the other card sections, sets a title and message, stops or
 * restarts the countdown alarm, and then makes the card visible. resetStatusCard hides the card
 * again. The setting icon and spy buttons depend on PositionHelper.isMaster and the
 * VoiceRoomConfig flags, so showMasterUI has to run again whenever those change. showComeIn must
 * not be called after destroy, because destroy sets tvComeIn to null.
 */
package cybemex.project.voice.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ImageLoaderHelper;
import com.R;
import com.common.lifecycle.Destroyable;

import java.util.Collections;
import java.util.List;

import cybemex.project.common.utils.CountDownView;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.manager.VoiceTopicManager;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.view.StatusCardView;

/**
 * Holds only view references found once in the constructor, and every method reads or writes those
 * views directly, so all calls belong on the Android UI thread.
 */
public class VoiceTitleViewUI implements Destroyable {

    private Context mContext;
    private ViewGroup contentView;


    private View llOnLineContainer;
    private TextView tvTitle;
    private View ivBack;
    private ImageView ivWifi;
    private TextView tvRoomId;
    private TextView tvOnLineNumber;
    private View ivSetting;
    private View ivShare;
    private ImageView ivTypeIcon;
    private View llSpyBtnContainer;
    private Button btnSpySetting;
    private Button btnSpyStart;
    private TextView tvComeIn;

    private StatusCardView statusCardView;

    /**
     * init runs at once, so contentView must already contain a layout with every id below.
     * findViewById returns null for a missing id, and later calls on that view would throw
     * NullPointerException.
     */
    VoiceTitleViewUI(Context context, ViewGroup contentView) {
        this.mContext = context;
        this.contentView = contentView;
        init();
    }

    /**
     * Each cast assumes the layout declares that type for the id; any other type throws
     * ClassCastException here.
     */
    private void init() {
        llOnLineContainer = contentView.findViewById(R.id.ll_online_container);
        tvComeIn = (TextView) contentView.findViewById(R.id.tv_come_in);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        ivBack = contentView.findViewById(R.id.iv_back);
        ivWifi = (ImageView) contentView.findViewById(R.id.iv_wifi_icon);
        tvRoomId = (TextView) contentView.findViewById(R.id.tv_room_id);
        tvOnLineNumber = (TextView) contentView.findViewById(R.id.tv_online_number);
        ivSetting = contentView.findViewById(R.id.iv_setting);
        ivShare = contentView.findViewById(R.id.iv_share);
        ivTypeIcon = (ImageView) contentView.findViewById(R.id.iv_voice_type_icon);
        llSpyBtnContainer = contentView.findViewById(R.id.ll_who_is_spy_btn_container);
        btnSpySetting = (Button) contentView.findViewById(R.id.btn_spy_setting);
        btnSpyStart = (Button) contentView.findViewById(R.id.btn_spy_start);
        statusCardView = (StatusCardView) contentView.findViewById(R.id.sc_voice_board);
    }

    /**
     * The icon URL comes from VoiceTopicManager for roomType. If the lookup gives an empty or null
     * URL, updateTypeIcon leaves the previous icon in place.
     */
    public void updateTitle(String roomTitle, String roomType) {
        tvTitle.setText(roomTitle);
        updateTypeIcon(VoiceTopicManager.getInstance().findTopicBgUrlByType(roomType));
    }

    public void setRoomId(String roomId) {
        tvRoomId.setText(roomId);
    }

    /**
     * The count is shown as plain decimal text, so 12 becomes "12".
     */
    public void updateOnLineNumber(int count) {
        tvOnLineNumber.setText(String.valueOf(count));
    }

    public void updateWifiState(boolean good) {
        if (good) {
            ivWifi.setImageResource(R.drawable.wifi_connect);
        } else {
            ivWifi.setImageResource(R.drawable.wifi_disconnect);
        }
    }

    /**
     * A null or empty text shows "..." in the join message. A text such as "abcdefgh" (8
     * characters) is cut to "abcde...", while "abc" is shown whole.
     */
    public void showComeIn(final String text) {
        if (TextUtils.isEmpty(text)) {
            tvComeIn.setText(MessageUtils.getString(R.string.str_comein, "..."));
        } else {
            // names longer than five characters are shortened
            tvComeIn.setText(MessageUtils.getString(R.string.str_comein, text.length() > 5 ? text.substring(0, 5) + "..." : text));
        }
        // The listener shows the text when the animation starts and hides it when it ends, so the
        // join notice is visible only while it animates.
        Animation comeIn = AnimationUtils.loadAnimation(mContext, R.anim.voice_member_in);
        comeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvComeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // destroy sets tvComeIn to null, and the end callback can still arrive after that,
                // so the field is checked before use.
                if (tvComeIn != null) {
                    tvComeIn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tvComeIn.startAnimation(comeIn);
    }

    /**
     * These getters return the live bound views, so any change a caller makes acts directly on the
     * header.
     */
    public View getLlOnLineContainer() {
        return llOnLineContainer;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public View getIvBack() {
        return ivBack;
    }

    public ImageView getIvWifi() {
        return ivWifi;
    }

    public TextView getTvRoomId() {
        return tvRoomId;
    }

    public TextView getTvOnLineNumber() {
        return tvOnLineNumber;
    }

    public View getIvSetting() {
        return ivSetting;
    }

    public View getIvShare() {
        return ivShare;
    }

    public Button getBtnSpySetting() {
        return btnSpySetting;
    }

    public Button getBtnSpyStart() {
        return btnSpyStart;
    }

    public StatusCardView getStatusCardView() {
        return statusCardView;
    }

    /**
     * The timer runs only when hasAlarm is true and countDownTime is positive. For example,
     * hasAlarm true with 0 takes the else branch, which hides the alarm and cancels any running
     * count.
     */
    public void showPlayerCard(CharSequence title, CharSequence word, boolean hasAlarm, int countDownTime) {
        statusCardView.showVote(false);
        statusCardView.showSystemMsg(false);
        statusCardView.changeTitle(title);
        statusCardView.showWordDescription(true);
        statusCardView.changeYourWord(word);
        if (hasAlarm && countDownTime > 0) {
            statusCardView.showAlarm(true);
            // When the count finishes, the card hides the alarm and cancels the count itself; no
            // outside listener is called.
            statusCardView.initCountView(countDownTime, () -> {
                statusCardView.showAlarm(false);
                statusCardView.cancel();
            });
        } else {
            statusCardView.showAlarm(false);
            statusCardView.cancel();
        }
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * The master card shows the vote section with both words, and any running count is cancelled
     * with the alarm hidden.
     */
    public void showMasterCard(String title, CharSequence spyWord, CharSequence goodManWord, int countDownTime) {
        statusCardView.showWordDescription(false);
        statusCardView.showSystemMsg(false);
        statusCardView.changeTitle(title);
        statusCardView.showVote(true);
        statusCardView.changeVoteSpy(spyWord);
        statusCardView.changeVoteGoodMan(goodManWord);
        statusCardView.showAlarm(false);
        statusCardView.cancel();
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * A number of -1 selects the give-up message. Any other number goes into the vote-out message
     * with name, for example 3 and the player's name. listener is reached only through the count
     * view when time is positive; otherwise the count is cancelled and listener is never used.
     */
    public void showVoteResult(int number, String name, int time, CountDownView.CountDownFinish listener) {
        statusCardView.showWordDescription(false);
        statusCardView.showVote(false);
        statusCardView.showSystemMsg(true);
        statusCardView.changeTitle(MessageUtils.getString(R.string.str_voice_vote_result));
        if (number == -1) {
            statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_vote_msg_give_up));
        } else {
            statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_vote_msg_vote_out, Integer.valueOf(number), name));
        }
        if (time > 0) {

            statusCardView.showAlarm(true);
            statusCardView.initCountView(time, listener);
        } else {
            statusCardView.cancel();
            statusCardView.showAlarm(false);
        }
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Any earlier count is cancelled and the alarm hidden first. When time is positive, a new
     * count starts with listener, but showAlarm(true) is not called here, unlike in
     * showBombWordResult.
     */
    public void showBombWord(int time, CountDownView.CountDownFinish listener) {
        statusCardView.showWordDescription(false);
        statusCardView.showVote(false);
        statusCardView.showSystemMsg(true);
        statusCardView.changeTitle(MessageUtils.getString(R.string.str_voice_spy_bomb_word));
        statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_moment_bomb_word));
        statusCardView.cancel();
        statusCardView.showAlarm(false);
        if (time > 0) {
            statusCardView.initCountView(time, listener);
        }
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling before the time check keeps a count from an earlier phase from running into this
     * one. The alarm is then turned back on only when time is positive.
     */
    public void showBombWordResult(int time, boolean bombSuccess, CountDownView.CountDownFinish listener) {
        statusCardView.showWordDescription(false);
        statusCardView.showVote(false);
        statusCardView.showSystemMsg(true);
        statusCardView.changeTitle(MessageUtils.getString(R.string.str_voice_bomb_word_result));
        if (bombSuccess) {
            statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_bomb_word_success));
        } else {
            statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_bomb_word_failure));
        }
        statusCardView.cancel();
        statusCardView.showAlarm(false);
        if (time > 0) {
            statusCardView.showAlarm(true);
            statusCardView.initCountView(time, listener);
        }
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * The tip is shown with any running count cancelled and the alarm hidden; nothing here starts
     * a new count.
     */
    public void showTipMessage(String title, String message, CountDownView.CountDownFinish listener) {
        statusCardView.showWordDescription(false);
        statusCardView.showVote(false);
        statusCardView.showSystemMsg(true);
        statusCardView.changeTitle(title);
        statusCardView.changeSystemMsg(message);
        statusCardView.cancel();
        statusCardView.showAlarm(false);
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * A null list or one with fewer than two numbers leaves the card as it was.
     */
    public void showPK(List<Integer> numberArray, int time, CountDownView.CountDownFinish listener) {
        if (numberArray != null && numberArray.size() >= 2) {
            statusCardView.showWordDescription(false);
            statusCardView.showVote(false);
            statusCardView.showSystemMsg(true);
            statusCardView.changeTitle(MessageUtils.getString(R.string.str_voice_vote_result));
            // The sort is done in place on the caller's list, so the list must be mutable; an
            // unmodifiable list throws UnsupportedOperationException.
            Collections.sort(numberArray);
            // A tie of exactly two uses a template with two slots. Three or more are joined into
            // one string, so [5, 2, 8] becomes "2、5、8" after sorting.
            if (numberArray.size() == 2) {
                statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_vote_msg_deuce, numberArray.get(0), numberArray.get(1)));
            } else {
                StringBuilder builder = new StringBuilder();
                for (Integer integer : numberArray) {
                    builder.append(integer).append("、");
                }
                // The separator is a single character, so removing the last character drops only
                // the trailing "、".
                String result = builder.deleteCharAt(builder.length() - 1).toString();
                statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_vote_msg_deuce_more, result));
            }
            if (time > 0) {
                statusCardView.showAlarm(true);
                statusCardView.initCountView(time, listener);
            } else {
                statusCardView.cancel();
                statusCardView.showAlarm(false);
            }
            statusCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A count of 3 starts with a null finish listener, so nothing is called back when it ends.
     */
    public void gameOverSpyWin() {
        statusCardView.showVote(false);
        statusCardView.showWordDescription(false);
        statusCardView.showSystemMsg(true);
        statusCardView.changeTitle(MessageUtils.getString(R.string.str_voice_game_over));
        statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_spy_victory));
        statusCardView.cancel();
        statusCardView.showAlarm(false);
        statusCardView.initCountView(3, null);
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors gameOverSpyWin with the good-side message and the same 3 count with no listener.
     */
    public void gameOverGoodWin() {
        statusCardView.showVote(false);
        statusCardView.showWordDescription(false);
        statusCardView.showSystemMsg(true);
        statusCardView.changeTitle(MessageUtils.getString(R.string.str_voice_game_over));
        statusCardView.changeSystemMsg(MessageUtils.getString(R.string.str_voice_good_victory));
        statusCardView.cancel();
        statusCardView.showAlarm(false);
        statusCardView.initCountView(3, null);
        statusCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the count before hiding the card, so no count keeps running while the card is gone.
     */
    public void resetStatusCard() {
        statusCardView.cancel();
        statusCardView.showAlarm(false);
        statusCardView.setVisibility(View.GONE);
    }

    /**
     * A master or room owner sees the setting icon only when no game is playing. If that user is
     * playing, the icon is neither shown nor hidden and keeps its current visibility. Any other
     * user always has it hidden.
     */
    public void showMasterUI() {
        if (showMasterUIFilter()) {
            if (!VoiceRoomConfig.isIsPlaying())
                showSetting();
        } else {
            hideSetting();
        }
        showSpyButton();
    }

    private boolean showMasterUIFilter() {
        return PositionHelper.isMaster() || VoiceRoomConfig.isIsOwnerRoom();
    }

    public void showSetting() {
        ivSetting.setVisibility(View.VISIBLE);
    }

    public void hideSetting() {
        ivSetting.setVisibility(View.GONE);
    }

    /**
     * Only the master gets the spy buttons, and only in a spy room while no game is playing. A
     * room owner who is not the master never sees them.
     */
    public void showSpyButton() {
        if (PositionHelper.isMaster()) {
            if (VoiceRoomConfig.isSpyRoom() && !VoiceRoomConfig.isIsPlaying()) {
                llSpyBtnContainer.setVisibility(View.VISIBLE);
            } else {
                llSpyBtnContainer.setVisibility(View.GONE);
            }
        } else {
            llSpyBtnContainer.setVisibility(View.GONE);
        }
    }

    public void hideSpyButton() {
        llSpyBtnContainer.setVisibility(View.GONE);
    }

    /**
     * A null or empty URL is skipped, so the previous icon stays.
     */
    public void updateTypeIcon(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderHelper.loadImage(mContext, url, ivTypeIcon);
        }
    }

    /**
     * Does the same as resetStatusCard except that the card stays visible.
     */
    public void cancelAlarm() {
        statusCardView.showAlarm(false);
        statusCardView.cancel();
    }

    @Override
    public void destroy() {
        // The animation is cleared before the field is set to null, so the running animation is
        // stopped on the view itself rather than left running.
        if (tvComeIn != null) {
            tvComeIn.clearAnimation();
            tvComeIn = null;
        }
        if (statusCardView != null) {
            statusCardView.destroy();
        }
    }
}
