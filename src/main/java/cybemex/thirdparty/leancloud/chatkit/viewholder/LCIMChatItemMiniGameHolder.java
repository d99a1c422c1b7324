/*
 * Shows a mini game invitation in a chat as a 180dp card and keeps it in one of two states:
 * counting down while the invitation is open, or over once its time has run out. bindData reads
 * the game and timing attributes from the message and works out the seconds left against the
 * server clock. It then picks the state; a countdown task updates the label through onTick and
 * switches to the over state in onFinish. Binding, the state methods and destroy all share the
 * single mCountDownTask field, and each cancels and clears it so a recycled holder stops ticking
 * for an earlier message. initView must run before bindData, because it sets every view field that
 * bindData uses.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ImageLoader;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.R;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.utils.CountDownTaskManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.minigame.invite.MiniGameInviteSender;
import cybemex.project.minigame.model.MiniGameItem;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMMiniGameMessage;

/**
 * 聊天中的 mini game 邀请
 */

public class LCIMChatItemMiniGameHolder extends LCIMChatItemHolder {

    private TextView mTextView;
    private ImageView mImageState;
    private View mBottomView;
    /**
     * Non-null only while the card is counting down; cleared when the card is rebound, expires, is
     * refused or is destroyed.
     */
    private CountDownTaskManager.CountDownTask mCountDownTask;
    /**
     * Reused across binds with only its fields overwritten, so the click handlers, which read it
     * when tapped, see the game type of the latest bound message.
     */
    private MiniGameItem mGameItem;
    private TextView mCountDown;
    private ImageView mImageView;
    private View mConfirm;
    private View mRefuse;
    private View mGameBg;

    /**
     * Kept for the click handlers, which send accept and refuse replies to the chat config's
     * leftUser id.
     */
    private ChatConfig mChatConfig;

    public LCIMChatItemMiniGameHolder(ChatConfig chatConfig, Context context, ViewGroup root, boolean isLeft) {
        super(chatConfig, context, root, isLeft);
        this.mChatConfig = chatConfig;
    }

    @Override
    public void initView() {
        super.initView();
        mConfirm = View.inflate(getContext(), R.layout.lcim_chat_mini_game_layout, null);
        mGameBg = mConfirm.findViewById(R.id.id_minigame_bg);
        // The inflated card is added at a fixed 180 by 180 dp, converted to pixels for the screen
        // density.
        conventLayout.addView(mConfirm, new ViewGroup.LayoutParams(ScreenUtils.dpToPx(180.0F), ScreenUtils.dpToPx(180.0F)));
        mTextView = (TextView) mConfirm.findViewById(R.id.id_mini_game_name);
        mImageState = (ImageView) mConfirm.findViewById(R.id.id_mini_game_state);
        mImageView = (ImageView) mConfirm.findViewById(R.id.ic_mini_game_iv);
        mBottomView = mConfirm.findViewById(R.id.id_minigame_bottom);
        mCountDown = (TextView) mConfirm.findViewById(R.id.id_minigame_countdown);
        mRefuse = mConfirm.findViewById(R.id.id_minigame_cancel);
    }

    /**
     * 进入结束状态
     */
    private void turnIntoOver() {
        mConfirm.setClickable(false);
        countDownOver();
    }


    /**
     * 倒计时结束
     */
    private void countDownOver() {
        // Stops and releases the task before the final label is set, so no pending tick can
        // overwrite the over text; this also runs from onFinish, when the task is the one
        // finishing.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
            mCountDownTask = null;
        }
        mCountDown.setText(MessageUtils.getString(R.string.mini_game_sytarex_over));
        mCountDown.setTextColor(mCountDown.getResources().getColor(R.color.color_mini_game_over));
        mCountDown.setBackgroundResource(android.R.color.white);
        mImageState.setBackgroundResource(R.color.color_mini_game_fight_over_bg);
        mImageState.setImageResource(R.mipmap.lcim_mini_game_fight_over);
        mGameBg.setBackgroundResource(R.mipmap.lcim_mini_game_fight_over_bg);
        // The refuse button is hidden because an expired invitation can no longer be declined.
        mRefuse.setVisibility(View.GONE);
    }


    /**
     * 开始倒计时
     *
     * @param countDown
     */
    private void startCountDown(int countDown) {
        // Shows the remaining seconds and restores the countdown background and white text,
        // replacing the styling that countDownOver applies.
        mCountDown.setText(MessageUtils.getString(R.string.amusement_matching_counting, Integer.toString(countDown)));
        mCountDown.setBackgroundResource(R.drawable.drawable_mini_game_countdown_bg);
        mCountDown.setTextColor(mCountDown.getResources().getColor(android.R.color.white));
    }

    /**
     * 进入倒计时状态
     *
     * @param remainCountDown
     * @param totalCountDown
     */
    private void turnIntoFight(int remainCountDown, int totalCountDown) {
        mConfirm.setClickable(false);
        mImageState.setBackgroundResource(R.color.color_mini_game_fight_bg);
        mImageState.setImageResource(R.mipmap.lcim_mini_game_fight);
        mGameBg.setBackgroundResource(R.mipmap.lcim_mini_game_fight_bg);

        // Caps the remaining time at the total length; for example, 45 remaining with a total of
        // 30 gives 30, which happens when the send time lies ahead of the server clock.
        int countDownTime = remainCountDown < totalCountDown ? remainCountDown : totalCountDown;
        mCountDown.setVisibility(View.VISIBLE);
        mCountDownTask = new CountDownTaskManager.CountDownTask(countDownTime, new CountDownTaskManager.CountDownTaskListener() {
            @Override
            public void onStart(int countDown) {

            }

            @Override
            public void onTick(int countDown) {
                startCountDown(countDown);
            }

            @Override
            public void onFinish() {
                turnIntoOver();
            }
        });
        // onStart is empty, so the label is only filled once the first onTick arrives.
        mCountDownTask.startTask();

    }


    @Override
    public void bindData(Object o) {
        super.bindData(o);
        AVIMMessage message = (AVIMMessage) o;
        message.getDeliveredAt();
        if (mGameItem == null) {
            mGameItem = new MiniGameItem();
        }
        // A recycled holder may still own the task of the message it showed before; that task is
        // stopped first so its ticks cannot write into this message's views.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
            mCountDownTask = null;
        }
        try {
            if (message instanceof AVIMMiniGameMessage) {
                AVIMMiniGameMessage miniMessage = (AVIMMiniGameMessage) message;
                // Compared further down with the current user id to tell the sender's own
                // invitation from a received one.
                String userID = (String) miniMessage.getAttrs().get("USER_ID");
                mGameItem.icon = (String) miniMessage.getAttrs().get("MINI_GAME_ICON");
                mGameItem.name = (String) miniMessage.getAttrs().get("MINI_GAME_NAME");
                mGameItem.type = (String) miniMessage.getAttrs().get("MINI_GAME_TYPE");
                mTextView.setText(mGameItem.name);
                ImageLoader.loadImage(mImageView.getContext(), mGameItem.icon, mImageView);

                // These unboxing casts throw if an attribute is missing or has another type; the
                // outer catch then logs it, and the card keeps the name and icon set above but
                // gets no state update.
                long chatTime = (Long) miniMessage.getAttrs().get("CHAT_TIME");
                int miniGameCountDown = (Integer) miniMessage.getAttrs().get("MINI_COUNTDOWN_TIME");

                // The arithmetic treats CHAT_TIME and server time as milliseconds and the
                // countdown as seconds; for example, send time 100000, countdown 30 and server
                // time 110000 give (100000 + 30000 - 110000) / 1000 = 20 seconds left. Division
                // truncates, so 999 ms left gives 0 and the card shows as over.
                int remainCountDown = (int) ((chatTime + miniGameCountDown * 1000 - GlobalSocketEngine.INSTANCE.getServerCurTime()) / 1000L);

                if (remainCountDown <= 0) {
                    turnIntoOver();
                } else {
                    turnIntoFight(remainCountDown, miniGameCountDown);
                    // On the sender's own card there is no refuse button and no accept listener.
                    if (TextUtils.equals(userID, GlobalUserState.getGlobalState().getUserId())) { //说明是自己
                        mRefuse.setVisibility(View.GONE);
                        mConfirm.setClickable(false);
                    } else {
                        mRefuse.setVisibility(View.VISIBLE);
                        // setOnClickListener makes the view clickable again, undoing the
                        // setClickable(false) in turnIntoFight, so only a received invitation can
                        // be tapped to accept.
                        mConfirm.setOnClickListener(v -> {
                            // While the user is already gaming, accepting is blocked with a toast.
                            if (GlobalUserState.getGlobalState().isGaming()) {
                                ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_enter_error));
                            } else {
                                try {
                                    MiniGameInviteSender.acceptInvite(mGameItem.type, mChatConfig.leftUser.userId);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                    }
                }
                // Set in both branches, though the button is hidden in the over state; refusing
                // sends the reply and ends the card at once, which also cancels its countdown.
                mRefuse.setOnClickListener(v -> {
                    MiniGameInviteSender.refuseInvite(mGameItem.type, mChatConfig.leftUser.userId);
                    turnIntoOver();
                });

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releases the countdown so it stops updating this holder after it is destroyed.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
            mCountDownTask = null;
        }
    }
}
