/*
 * Shows a private room invitation in a chat as a 180dp card with a countdown, sending its replies
 * through GlobalSocketEngine. bindData reads the sender id, send time and countdown length from
 * the message, then computes the seconds left against the server clock. It either shows the over
 * state or starts a countdown task whose ticks update the label and whose finish calls
 * turnIntoOver. mCountDownTask is cancelled and cleared on rebind, expiry and destroy, so at most
 * one task writes to the views. Refusing only sends the reply and shows a toast; the card keeps
 * counting down.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.R;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.utils.CountDownTaskManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMPrivateRoomMessage;

public class LCIMChatItemPrivateRoomHolder extends LCIMChatItemHolder {

    private ImageView mImageState;

    private CountDownTaskManager.CountDownTask mCountDownTask;
    private TextView mCountDown;
    private View mContainer;
    private View mRefuse;
    /**
     * Set once in the constructor; the click handlers use its leftUser id as the target of accept
     * and refuse replies.
     */
    private final ChatConfig mChatConfig;
    private View mBg;

    public LCIMChatItemPrivateRoomHolder(ChatConfig chatConfig, Context context, ViewGroup root, boolean isLeft) {
        super(chatConfig, context, root, isLeft);
        this.mChatConfig = chatConfig;
    }

    @Override
    public void initView() {
        super.initView();
        mContainer = View.inflate(getContext(), R.layout.lcim_chat_private_room_layout, null);
        conventLayout.addView(mContainer, new ViewGroup.LayoutParams(ScreenUtils.dpToPx(180.0F), ScreenUtils.dpToPx(180.0F)));
        mImageState = (ImageView) mContainer.findViewById(R.id.id_private_room_state);
        mCountDown = (TextView) mContainer.findViewById(R.id.id_private_room_countdown);
        mRefuse = mContainer.findViewById(R.id.id_private_room_cancel);
        mBg = mContainer.findViewById(R.id.id_private_room_bg);
    }


    //对话已经结束
    private void turnIntoOver() {
        // Stops the task first so that no pending tick can replace the over text.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
            mCountDownTask = null;
        }
        mCountDown.setText(MessageUtils.getString(R.string.mini_game_sytarex_over));
        mBg.setBackgroundResource(R.mipmap.lcim_private_room_sytarex_over_bg);
        mCountDown.setTextColor(mCountDown.getResources().getColor(R.color.color_mini_game_over));
        mCountDown.setBackgroundResource(android.R.color.white);
        mImageState.setBackgroundResource(R.color.color_mini_game_fight_over_bg);
        mImageState.setImageResource(R.mipmap.lcim_mini_game_fight_over);
        mRefuse.setVisibility(View.GONE);
        // Removing the listener as well as clickability means an expired card ignores taps even if
        // it was bound as a received invitation.
        mContainer.setOnClickListener(null);
        mContainer.setClickable(false);
    }


    /**
     * 进入倒计时状态
     *
     * @param remainCountDown
     * @param totalCountDown
     */
    private void turnIntoCountDown(int remainCountDown, int totalCountDown) {
        mContainer.setClickable(false);
        mBg.setBackgroundResource(R.mipmap.lcim_private_room_sytarex_bg);
        mImageState.setBackgroundResource(R.color.color_mini_game_fight_bg);
        mImageState.setImageResource(R.mipmap.lcim_private_room_sytarex);

        // Caps the remaining time at the total; for example, 90 remaining with a total of 60 gives
        // 60, which happens when the send time lies ahead of the server clock.
        int countDownTime = remainCountDown < totalCountDown ? remainCountDown : totalCountDown;
        mCountDown.setVisibility(View.VISIBLE);
        mCountDownTask = new CountDownTaskManager.CountDownTask(countDownTime, new CountDownTaskManager.CountDownTaskListener() {
            @Override
            public void onStart(int countDown) {

            }

            @Override
            public void onTick(int countDown) {
                // Each tick restores the countdown background and white text, which replaces the
                // styling that turnIntoOver sets.
                mCountDown.setText(MessageUtils.getString(R.string.amusement_matching_counting, Integer.toString(countDown)));
                mCountDown.setBackgroundResource(R.drawable.drawable_mini_game_countdown_bg);
                mCountDown.setTextColor(mCountDown.getResources().getColor(android.R.color.white));
            }

            @Override
            public void onFinish() {
                turnIntoOver();
            }
        });
        mCountDownTask.startTask();
    }


    @Override
    public void bindData(Object o) {
        super.bindData(o);
        AVIMMessage message = (AVIMMessage) o;
        // A recycled holder may still run the previous message's task; stopping it keeps stale
        // ticks out of this card.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
            mCountDownTask = null;
        }
        try {
            if (message instanceof AVIMPrivateRoomMessage) {
                AVIMPrivateRoomMessage roomMessage = (AVIMPrivateRoomMessage) message;
                String userID = (String) roomMessage.getAttrs().get("USER_ID");
                // The zero defaults only let the variables be declared outside the inner try. If
                // either attribute is missing or of another type, the cast throws and the card
                // goes straight to the over state, returning before any listener is set.
                long chatTime = 0;
                int privateCountDown = 0;
                try {
                    chatTime = (Long) roomMessage.getAttrs().get("CHAT_TIME");
                    privateCountDown = (Integer) roomMessage.getAttrs().get("PRIVACY_COUNTDOWN_TIME");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    turnIntoOver();
                    return;
                }
                // Milliseconds for times, seconds for the countdown; for example, send time 50000,
                // countdown 60 and server time 80000 give (50000 + 60000 - 80000) / 1000 = 30
                // seconds left, while 500 ms left truncates to 0 and shows as over.
                int remainCountDown = (int) ((chatTime + privateCountDown * 1000 - GlobalSocketEngine.INSTANCE.getServerCurTime()) / 1000L);

                if (remainCountDown <= 0) {
                    turnIntoOver();
                } else {
                    turnIntoCountDown(remainCountDown, privateCountDown);
                    // The sender's own card gets no refuse button and no accept listener.
                    if (TextUtils.equals(userID, GlobalUserState.getGlobalState().getUserId())) { //说明是自己
                        mRefuse.setVisibility(View.GONE);
                        mContainer.setClickable(false);
                    } else {
                        mRefuse.setVisibility(View.VISIBLE);
                        // setOnClickListener makes the container clickable again after
                        // turnIntoCountDown disabled it, so only a received invitation can be
                        // tapped to accept, and not while the user is gaming.
                        mContainer.setOnClickListener(v -> {
                            if (GlobalUserState.getGlobalState().isGaming()) {
                                ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_enter_error));
                            } else {
                                try {
                                    GlobalSocketEngine.INSTANCE.sendAcceptPrivateRoomSytarex(mChatConfig.leftUser.userId);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                    }
                }
                // Set in both branches; in the over state the button is hidden. Refusing sends the
                // reply and shows a toast, but the countdown keeps running.
                mRefuse.setOnClickListener(v -> {
                    GlobalSocketEngine.INSTANCE.sendPrivateRoomRefuseInvite(mChatConfig.leftUser.userId);
                    ToastUtils.showShort(R.string.str_private_room_refused);
                });

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releases the countdown so it no longer updates this holder once it is destroyed.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
            mCountDownTask = null;
        }
    }

}
