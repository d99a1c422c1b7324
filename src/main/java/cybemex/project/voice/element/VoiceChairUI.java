/*
 * Inflates one seat's layout into the given parent and keeps direct references to its views.
 * Callers show or hide those views through small methods. Some views are public fields that
 * outside code drives directly. The status text, mic mark, like mark, vote count and the prepare,
 * vote and end-speech buttons are reached only through methods. The status label is shared: every
 * momentX call, turns and out overwrite the same text, so the last call wins.
 */
package cybemex.project.voice.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import cybemex.project.voice.gifimageview.GifImageView;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.view.OctopusView;

/**
 * The views of one seat (inflated into the seat's container): head and name, speaking mark,
 * emotion and small-game animations, the spy game's status, prepare, vote and end-speech buttons.
 * VoiceChair decides what to show; this class only shows it.
 */
public class VoiceChairUI implements Destroyable {

    /**
     * Milliseconds the like mark stays visible.
     */
    private static final int LIKE_SHOW_TIME = 2000;

    /**
     * Seat index, checked by turns against the local player's position to decide whether the
     * end-speech button is shown.
     */
    private final int mPosition;

    public View userContainer;
    public ImageView ivHead;
    public TextView tvName;
    public View llSpeakContainer;
    public ImageView ivSpeak;
    public GifImageView ivEmotion;
    public GifImageView ivGame;
    public ImageView ivGameResult;
    public View viewChouMic;
    public TextView tvChouMic;
    public OctopusView octopusView;

    private ImageView ivMicState;
    private ImageView ivLike;
    private TextView tvStatus;
    private TextView tvFreeStyle;
    private TextView tvVoteCount;
    private View btnPrepare;
    private View btnVote;
    private View btnEndSpeech;

    public VoiceChairUI(ViewGroup parent, int position) {
        mPosition = position;
        // Inflated with attachToRoot false and then added by hand. The layout params still come
        // from the parent, and inflate returns the seat's own root view.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_voice_chair, parent, false);
        parent.addView(root);
        userContainer = root.findViewById(R.id.ll_chair_user);
        ivHead = (ImageView) root.findViewById(R.id.iv_chair_head);
        tvName = (TextView) root.findViewById(R.id.tv_chair_name);
        llSpeakContainer = root.findViewById(R.id.ll_chair_speak);
        ivSpeak = (ImageView) root.findViewById(R.id.iv_chair_speak);
        ivEmotion = (GifImageView) root.findViewById(R.id.iv_chair_emotion);
        ivGame = (GifImageView) root.findViewById(R.id.iv_chair_game);
        ivGameResult = (ImageView) root.findViewById(R.id.iv_chair_game_result);
        viewChouMic = root.findViewById(R.id.fl_chair_chou_mic);
        tvChouMic = (TextView) root.findViewById(R.id.tv_chair_chou_mic);
        octopusView = (OctopusView) root.findViewById(R.id.octopus_chair);
        ivMicState = (ImageView) root.findViewById(R.id.iv_chair_mic_state);
        ivLike = (ImageView) root.findViewById(R.id.iv_chair_like);
        tvStatus = (TextView) root.findViewById(R.id.tv_chair_status);
        tvFreeStyle = (TextView) root.findViewById(R.id.tv_chair_free_style);
        tvVoteCount = (TextView) root.findViewById(R.id.tv_chair_vote_count);
        btnPrepare = root.findViewById(R.id.btn_chair_prepare);
        btnVote = root.findViewById(R.id.btn_chair_vote);
        btnEndSpeech = root.findViewById(R.id.btn_chair_end_speech);
    }

    /**
     * The whole user area is the click target, not just the head.
     */
    public void setOnChairClickListener(View.OnClickListener listener) {
        userContainer.setOnClickListener(listener);
    }

    public void setOnPrepareClickListener(View.OnClickListener listener) {
        btnPrepare.setOnClickListener(listener);
    }

    public void setOnVoteClickListener(View.OnClickListener listener) {
        btnVote.setOnClickListener(listener);
    }

    public void setEndSpeechListener(View.OnClickListener listener) {
        btnEndSpeech.setOnClickListener(listener);
    }

    /**
     * A visible mic mark means the mic is banned; openMic hides it again.
     */
    public void banMic() {
        ivMicState.setVisibility(View.VISIBLE);
    }

    public void openMic() {
        ivMicState.setVisibility(View.GONE);
    }

    public void openFreeStyle() {
        tvFreeStyle.setVisibility(View.VISIBLE);
    }

    public void closeFreeStyle() {
        tvFreeStyle.setVisibility(View.GONE);
    }

    public void likeRoom() {
        ivLike.setVisibility(View.VISIBLE);
        // Each call posts its own hide, so an earlier call's timer can cut a later like short. For
        // example, likes at 0 and 1500 ms leave the mark up only until 2000 ms.
        ivLike.postDelayed(() -> ivLike.setVisibility(View.GONE), LIKE_SHOW_TIME);
    }

    /**
     * The prepare button, shown on the local player's own seat.
     */
    public void tipPrepare() {
        btnPrepare.setVisibility(View.VISIBLE);
    }

    public void clearTipPrepare() {
        btnPrepare.setVisibility(View.GONE);
    }

    /**
     * Unlike clearTipPrepare, this also hides the status text, which drops a shown prepared
     * status.
     */
    public void hideReady() {
        btnPrepare.setVisibility(View.GONE);
        hideUserStatus();
    }

    /**
     * Once the player has prepared, the button goes and the status takes its place.
     */
    public void momentPrepare() {
        btnPrepare.setVisibility(View.GONE);
        showStatus(R.string.str_voice_chair_prepared);
    }

    public void momentVote() {
        showStatus(R.string.str_voice_chair_voting);
    }

    public void momentSetting() {
        showStatus(R.string.str_voice_chair_setting);
    }

    public void momentSetFinished() {
        showStatus(R.string.str_voice_chair_set_finished);
    }

    public void momentOffLine() {
        showStatus(R.string.str_voice_chair_offline);
    }

    public void momentNothing() {
        hideUserStatus();
    }

    /**
     * An out player can no longer vote or end a speech, so both buttons go; the vote count is left
     * as it is.
     */
    public void out() {
        showStatus(R.string.str_voice_chair_out);
        btnVote.setVisibility(View.GONE);
        btnEndSpeech.setVisibility(View.GONE);
    }

    /**
     * The seat's speaking turn: the status shows it, and the player on it gets the end-speech
     * button.
     */
    public void turns(int turn) {
        showStatus(R.string.str_voice_chair_speaking);
        // Only the local player's own seat gets the button. Every other seat hides it, which also
        // removes one left over from an earlier turn.
        btnEndSpeech.setVisibility(PositionHelper.isSelfPosition(mPosition) ? View.VISIBLE : View.GONE);
    }

    public void endSpeech() {
        btnEndSpeech.setVisibility(View.GONE);
        hideUserStatus();
    }

    public void showVote() {
        btnVote.setVisibility(View.VISIBLE);
    }

    public void hideVote() {
        btnVote.setVisibility(View.GONE);
    }

    /**
     * Zero hides the count instead of showing 0; any positive count is written and shown.
     */
    public void beVote(int count) {
        tvVoteCount.setText(String.valueOf(count));
        tvVoteCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void clearVoteInfo() {
        tvVoteCount.setVisibility(View.GONE);
    }

    public void hideUserStatus() {
        tvStatus.setVisibility(View.GONE);
    }

    /**
     * Clears every game mark: status, votes, buttons.
     */
    public void clearStatus() {
        // The prepare button is left as it is; hideReady, momentPrepare or clearTipPrepare remove
        // it.
        hideUserStatus();
        clearVoteInfo();
        btnVote.setVisibility(View.GONE);
        btnEndSpeech.setVisibility(View.GONE);
    }

    /**
     * Used by every status method: it sets the text and makes the label visible even if it was
     * hidden.
     */
    private void showStatus(int textId) {
        tvStatus.setText(textId);
        tvStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // Frees the two GIF views and the octopus view, which needs to happen when the seat goes
        // away.
        ivEmotion.clear();
        ivGame.clear();
        octopusView.destroy();
    }
}
