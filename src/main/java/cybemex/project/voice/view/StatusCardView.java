/*
 * A status card with a title, a system message, the player's word, a vote section and an alarm
 * area that shows a seconds countdown. Callers toggle each section with the show methods and fill
 * in text with the change methods. initCountView starts a CountDownView on the seconds text. At
 * most one countdown is kept: starting a new one, hiding the card or calling destroy cancels the
 * current one. By default, a finished countdown hides the card.
 */
package cybemex.project.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import cybemex.project.common.utils.CountDownView;

public class StatusCardView extends RelativeLayout implements Destroyable {

    private boolean isShow = false;

    private TextView tvCardTitle;
    private View llCardContent;
    private TextView tvSystemMsg;
    private View llWordShow;
    private TextView tvYourWord;
    private View llVote;
    private View llVoteGoodMan;
    private TextView tvVoteGoodMan;
    private View llVoteSpy;
    private TextView tvVoteSpy;
    private View llAlarm;
    private TextView tvLeftSeconds;

    private CountDownView countDownView;

    public StatusCardView(Context context) {
        super(context);
        init(context);
    }

    public StatusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        View baseView = inflate(context, R.layout.layout_state_card, null);
        addView(baseView);
        tvCardTitle = (TextView) findViewById(R.id.tv_card_title);
        llCardContent = findViewById(R.id.ll_card_content);
        //systemMsg
        tvSystemMsg = (TextView) findViewById(R.id.tv_card_system_msg);
        //yourWord
        llWordShow = findViewById(R.id.ll_card_content_description);
        tvYourWord = (TextView) findViewById(R.id.tv_card_your_word_content);
        //vote
        llVote = findViewById(R.id.ll_card_vote);
        llVoteGoodMan = findViewById(R.id.ll_card_content_vote_good_man);
        llVoteSpy = findViewById(R.id.ll_card_content_vote_spy);
        tvVoteGoodMan = (TextView) findViewById(R.id.tv_card_good_man);
        tvVoteSpy = (TextView) findViewById(R.id.tv_card_spy);

        llAlarm = findViewById(R.id.ll_alarm_container);
        tvLeftSeconds = (TextView) findViewById(R.id.tv_left_second);
    }

    /**
     * A null countDownFinish selects the card's own callback, which hides the card when the
     * countdown ends.
     */
    public void initCountView(int second, CountDownView.CountDownFinish countDownFinish) {
        cancel();
        if (countDownFinish == null) {
            countDownView = new CountDownView(tvLeftSeconds, second, this.countDownFinish);
        } else {
            countDownView = new CountDownView(tvLeftSeconds, second, countDownFinish);
        }
        countDownView.setCountDownRule(R.string.str_voice_second_with_s);
        // The instance just created is the one cancelled and started. A countdown held earlier is
        // cancelled before it is replaced.
        countDownView.cancel();
        countDownView.start();
    }

    public void showSystemMsg(boolean flag) {
        // Sections use GONE rather than INVISIBLE, so a hidden section takes no space in the card;
        // the other show methods follow the same pattern.
        if (flag) {
            tvSystemMsg.setVisibility(VISIBLE);
        } else {
            tvSystemMsg.setVisibility(GONE);
        }
    }

    public void showWordDescription(boolean flag) {
        if (flag) {
            llWordShow.setVisibility(VISIBLE);
        } else {
            llWordShow.setVisibility(GONE);
        }
    }

    public void showVote(boolean flag) {
        if (flag) {
            llVote.setVisibility(VISIBLE);
        } else {
            llVote.setVisibility(GONE);
        }
    }

    public void showAlarm(boolean flag) {
        if (flag) {
            llAlarm.setVisibility(VISIBLE);
        } else {
            llAlarm.setVisibility(GONE);
        }
    }

    /**
     * Does nothing before initCountView has created a countdown.
     */
    public void cancel() {
        if (countDownView != null) {
            countDownView.cancel();
        }
    }

    public void changeTitle(CharSequence message) {
        tvCardTitle.setText(message);
    }

    public void changeSystemMsg(CharSequence message) {
        tvSystemMsg.setText(message);
    }

    public void changeYourWord(CharSequence word) {
        tvYourWord.setText(word);
    }

    public void changeVoteGoodMan(CharSequence text) {
        tvVoteGoodMan.setText(text);
    }

    public void changeVoteSpy(CharSequence text) {
        tvVoteSpy.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE && countDownView != null) {
            countDownView.cancel();
        }
    }

    /**
     * Goes through the overridden setVisibility, so hiding the card also cancels the finished
     * countdown. This field is set before each constructor calls init, and only initCountView
     * reads it.
     */
    public CountDownView.CountDownFinish countDownFinish = () -> {
        setVisibility(GONE);
    };


    @Override
    public void destroy() {
        // Cancels the countdown only; the card's visibility and texts stay as they are.
        if (countDownView != null) {
            countDownView.cancel();
        }
    }
}
