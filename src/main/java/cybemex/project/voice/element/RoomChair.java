package cybemex.project.voice.element;

import android.graphics.PointF;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.voice.manager.SmallGameManager;
import cybemex.project.voice.manager.VoiceEmotionManager;

/**
 * One seat of the voice room as the main view drives it (VoiceChair): who sits there, its lock,
 * mic and status, emotions and small games, and the spy game turns and votes.
 */
public interface RoomChair {
    void downSeat(int position);
    void upSeat(EnterRoomResult.EnterRoomUserItem userItem);
    void destroy();
    void updateStatus(int status);
    void reConnected();
    void likeRoom();
    void banMic();
    void openMic();
    void openFreeStyle();
    void closeFreeStyle();
    void showEmotion(VoiceEmotionManager.Emotions.Emotion emotion);
    void showGame(SmallGameManager.SmallGame smallGame);
    void hideStatus();
    void unPrepare();
    void hideReady();
    void turns(int turn);
    void endSpeech();
    void showVote(int delay);
    void resetStatus();
    void tipPrepare();
    void clearVoteInfo();
    void beVote(int count);
    void out();
    void hideVote();
    int getHeadWidth();
    int getHeadHeight();
    void reset();
    PointF getPositionOnScreen();
    void onResume();
    void onPause();
    void speak();
    void unSpeak();
    void lockSeat();
    void unLockSeat();
}
