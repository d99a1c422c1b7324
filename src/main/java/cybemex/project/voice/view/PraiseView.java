/*
 * Provides a like button for a room, plus a counter and a burst animation for likes reported back.
 * A click sends a like over the room socket and then locks the button for two minutes. Clicks go
 * through the listener set in initListener, which calls sendPraise and schedules the unlock on
 * safeHandler. Incoming totals arrive through receivePraise, which updates the counter and plays
 * the animations. getLikeCount returns only the value stored by initPraiseCount, and destroy
 * releases the handler and clears both button animations.
 */
package cybemex.project.voice.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.utils.SafeHandler;

public class PraiseView extends RelativeLayout implements Destroyable {


    private SafeHandler safeHandler;
    /**
     * 2 * 60 * 1000 = 120000 ms, the lock time after each sent like.
     */
    private static final int SEND_PRAISE_INTERVAL = 2 * 60 * 1000;

    private Context mContext;

    private ImageView fabLikeRoom;
    private View fabLikeRoomAnim;
    private TextView tvLikeRoomNumber;
    private View likeRoomContainer;

    private int likePraiseCount = 0;
    /**
     * Gate for the click listener; it is false from a send until the delayed task sets it back.
     */
    private boolean canSend = true;

    public PraiseView(Context context) {
        super(context);
        init(context);
    }

    public PraiseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PraiseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        initBase(context);
        initView();
        initListener();
    }

    private void initBase(Context context) {
        mContext = context;
        safeHandler = new SafeHandler();
    }

    private void initView() {
        View baseView = inflate(mContext, R.layout.layout_praise_room, null);
        addView(baseView);
        fabLikeRoom = (ImageView) findViewById(R.id.fab_voice_like_room);
        fabLikeRoomAnim = findViewById(R.id.fab_voice_like_room1);
        tvLikeRoomNumber = (TextView) findViewById(R.id.tv_voice_like_room_number);
        likeRoomContainer = findViewById(R.id.fab_voice_like_room1_container);
    }

    private void initListener() {
        fabLikeRoom.setOnClickListener(v -> {
            // While canSend is false, clicks do nothing. The grey icon shows the locked state, and
            // the delayed task restores the normal icon and re-enables sending.
            if (canSend) {
                sendPraise();
                fabLikeRoom.setImageResource(R.drawable.ico_like_room_gray);
                canSend = false;
                safeHandler.postDelaySafely(() -> {
                    fabLikeRoom.setImageResource(R.drawable.ico_voice_like_room);
                    canSend = true;
                }, SEND_PRAISE_INTERVAL);
            }
        });
    }

    private void initEvent() {
    }

    public void initPraiseCount(int number) {
        // A zero or negative count hides the number with INVISIBLE, which keeps its space, and
        // stores 0.
        if (number <= 0) {
            tvLikeRoomNumber.setVisibility(INVISIBLE);
            this.likePraiseCount = 0;
        } else {
            tvLikeRoomNumber.setVisibility(VISIBLE);
            tvLikeRoomNumber.setText(String.valueOf(number));
            this.likePraiseCount = number;
        }
    }

    public int getLikeCount() {
        return likePraiseCount;
    }

    private void sendPraise() {
        RoomSocketEngineHelper.sendLikeRoom();
    }

    /**
     * Unlike initPraiseCount, this leaves likePraiseCount unchanged. The container is shown here
     * and hidden again when the translate animation ends.
     */
    public void receivePraise(int totalCount) {
        if (totalCount <= 0) {
            tvLikeRoomNumber.setVisibility(INVISIBLE);
        } else {
            tvLikeRoomNumber.setVisibility(VISIBLE);
            tvLikeRoomNumber.setText(String.valueOf(totalCount));
        }
        fabLikeRoom.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.anim_voice_like_scale));
        likeRoomContainer.setVisibility(VISIBLE);
        fabLikeRoomAnim.startAnimation(generateAnimation());
    }

    private Animation generateAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.anim_voice_like_translate);
        // A repeat count of 5 means the translation plays six times in total before onAnimationEnd
        // hides the container.
        animation.setRepeatCount(5);
        animation.setRepeatMode(Animation.RESTART);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (likeRoomContainer != null) {
                    likeRoomContainer.setVisibility(GONE);
                }
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    @Override
    public void destroy() {
        safeHandler.release();
        // canSend is set back to true so the button accepts a click again.
        canSend = true;
        fabLikeRoom.clearAnimation();
        fabLikeRoomAnim.clearAnimation();
    }
}
