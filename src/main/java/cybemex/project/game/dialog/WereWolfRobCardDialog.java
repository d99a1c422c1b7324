/*
 * Shows a non-cancelable dialog that offers up to three role cards to claim, where tapping a
 * card's button sends a claim over the room socket and tells the animation surface. Server
 * "apply_role_result" events then mark the matching slot as taken (button disabled and relabelled)
 * or as run out. The robLock flag lets only one claim go out per dialog instance. The hasSuccess
 * flag keeps later "none" results from marking slots as run out once any claim has succeeded.
 * showDialog starts or restarts a countdown whose finish dismisses the dialog, and release cancels
 * that countdown.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.R;

import cybemex.project.common.anim.IAnimationSurface;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.card.CardHelper;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.utils.CountDownView;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.game.model.WereWolfDialogController;
import cybemex.project.game.util.WereWolfWindowUtils;

public class WereWolfRobCardDialog extends SafeDialog implements
        CountDownView.CountDownFinish, WereWolfDialogController {

    //=================================================================
    //                     CONSTANT
    //=================================================================

    private static final String TAG = "WereWolfRobCardDialog";

    //=================================================================
    //                     Fields
    //=================================================================

    private TextView mTextView;

    /**
     * Countdown label; visible only while a nonzero countdown runs, hidden when showDialog gets 0.
     */
    private TextView mCountDownTextView;

    /**
     * The running countdown, or null; showDialog cancels and replaces it on every call with a
     * non-negative value.
     */
    private CountDownView mCountDownView;

    private ImageView mLeftCardIv;
    private ImageView mMidCardIv;
    private ImageView mRightCardIv;

    private Button mLeftCardBtn;
    private Button mMidCardBtn;
    private Button mRightCardBtn;

    /**
     * Card types passed to the constructor; each result's card_type is compared against these to
     * pick the slot it belongs to. The middle one may be empty, which hides the middle slot.
     */
    private String mLeftCardType;
    private String mMidCardType;
    private String mRightCardType;

    /**
     * Set when the server answers "none" for that slot before any success; after that, tapping the
     * slot only shows a failure toast and sends nothing.
     */
    private boolean hasRunOutLeft;
    private boolean hasRunOutMid;
    private boolean hasRunOutRight;

    /**
     * Set on the first success for any slot. From then on, "none" results no longer mark slots as
     * run out.
     */
    private boolean hasSuccess;

    /**
     * Set by the first tap that sends a claim and never cleared in this class, so at most one
     * claim is sent per dialog, even if that claim later fails.
     */
    private boolean robLock;

    private View mMidContainer;
    private View mLeftContainer;
    private View mRightContainer;

    private final int dialogMaxWidth = ScreenUtils.dpToPx(355.0F);

    //=================================================================
    //                      Constructor
    //=================================================================

    public WereWolfRobCardDialog(@NonNull Context context, String leftCard, String midCard, String rightCard, IAnimationSurface surface) {
        super(context, R.style.DarkDialog);
        setContentView(R.layout.layout_werewolf_rob_card);
        mTextView = (TextView) this.findViewById(R.id.id_werewolf_base_dialog_title);
        mCountDownTextView = (TextView) this.findViewById(R.id.id_werewolf_base_dialog_countdown);
        mTextView.setText(MessageUtils.getString(R.string.rob_card_title_string));
        this.mLeftCardType = leftCard;
        this.mMidCardType = midCard;
        this.mRightCardType = rightCard;

        mLeftContainer = this.findViewById(R.id.id_werewolf_left_card_container);
        mMidContainer = this.findViewById(R.id.id_werewolf_mid_card_container);
        mRightContainer = this.findViewById(R.id.id_werewolf_right_card_container);

        // Only the middle card is optional. An empty midCard hides its whole container, while the
        // left and right containers always stay visible.
        if (TextUtils.isEmpty(midCard)) {
            mMidContainer.setVisibility(View.GONE);
        } else {
            mMidContainer.setVisibility(View.VISIBLE);
        }

        mLeftCardBtn = (Button) this.findViewById(R.id.id_werewolf_rob_left_card);
        mLeftCardIv = (ImageView) this.findViewById(R.id.id_werewolf_left_card);

        mMidCardBtn = (Button) this.findViewById(R.id.id_werewolf_rob_mid_card);
        mMidCardIv = (ImageView) this.findViewById(R.id.id_werewolf_mid_card);

        mRightCardBtn = (Button) this.findViewById(R.id.id_werewolf_rob_right_card);
        mRightCardIv = (ImageView) this.findViewById(R.id.id_werewolf_right_card);

        CardHelper.showCardIcon(mLeftCardIv, leftCard);
        CardHelper.showCardIcon(mRightCardIv, rightCard);
        CardHelper.showCardIcon(mMidCardIv, midCard);

        // A card the surface reports it lacks keeps its icon but loses its claim button.
        if (!surface.hasCard(leftCard)) {
            mLeftCardBtn.setVisibility(View.GONE);
        }

        if (!surface.hasCard(rightCard)) {
            mRightCardBtn.setVisibility(View.GONE);
        }

        if (!surface.hasCard(midCard)) {
            mMidCardBtn.setVisibility(View.GONE);
        }

        WereWolfWindowUtils.setDialogWidth(getWindow());
        // Back presses and outside touches cannot close the dialog. Within this class, only the
        // countdown's onFinish dismisses it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // Tap flow, shared by all three buttons: a run-out slot shows a toast. Otherwise the first
        // tap on any button takes robLock, sends the claim and calls userCard(type, true), and any
        // later tap while locked does nothing.
        mLeftCardBtn.setOnClickListener((_view) -> {
            if (hasRunOutLeft) {
                RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.str_rob_card_failed)).run();
            } else {
                if (!robLock) {
                    robLock = true;
                    RoomSocketEngineHelper.robCardApplyRole(mLeftCardType);
                    surface.userCard(mLeftCardType, true);
                }
            }
        });

        mMidCardBtn.setOnClickListener((_view) -> {
            if (hasRunOutMid) {
                RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.str_rob_card_failed)).run();
            } else {
                if (!robLock) {
                    robLock = true;
                    RoomSocketEngineHelper.robCardApplyRole(mMidCardType);
                    surface.userCard(mMidCardType, true);
                }
            }
        });

        mRightCardBtn.setOnClickListener((_view) -> {
            if (hasRunOutRight) {
                RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.str_rob_card_failed)).run();
            } else {
                if (!robLock) {
                    robLock = true;
                    RoomSocketEngineHelper.robCardApplyRole(mRightCardType);
                    surface.userCard(mRightCardType, true);
                }
            }
        });

        // The server-event subscription is set up once here, so results can arrive even before
        // showDialog is called.
        initListener();
    }

    private void initListener() {
        // Handles only werewolf events of type "apply_role_result", inside runSafely. The left,
        // right and middle checks are independent, so if two slots share a card type, one result
        // updates both.
        RxHelper.create(this, ServerMessageEvent.class)
                .setCallback((ServerMessageEvent event) -> runSafely(() -> {
                    if (event.isWereWolf()) {
                        if (TextUtils.equals(event.type, "apply_role_result")) {
                            String resultType = event.payload.optString("type");
                            String cardType = event.payload.optString("card_type");
                            if (TextUtils.equals(cardType, mLeftCardType)) {
                                if (TextUtils.equals(resultType, "success")) {
                                    hasSuccess = true;
                                    disableLeft();
                                    hasRobButton(mLeftCardBtn);
                                }
                                // A "none" after any success is ignored. For example, if left
                                // succeeds and then "none" arrives for right, hasRunOutRight stays
                                // false.
                                if (TextUtils.equals(resultType, "none") && !hasSuccess) {
                                    hasRunOutLeft = true;
                                }
                            }
                            if (TextUtils.equals(cardType, mRightCardType)) {
                                if (TextUtils.equals(resultType, "success")) {
                                    hasSuccess = true;
                                    disableRight();
                                    hasRobButton(mRightCardBtn);
                                }
                                if (TextUtils.equals(resultType, "none") && !hasSuccess) {
                                    hasRunOutRight = true;
                                }
                            }
                            // The middle slot is checked only when it has a card type, so results
                            // cannot touch the hidden slot.
                            if (!TextUtils.isEmpty(mMidCardType)) {
                                if (TextUtils.equals(cardType, mMidCardType)) {
                                    if (TextUtils.equals(resultType, "success")) {
                                        hasSuccess = true;
                                        disableMid();
                                        hasRobButton(mMidCardBtn);
                                    }
                                    if (TextUtils.equals(resultType, "none") && !hasSuccess) {
                                        hasRunOutMid = true;
                                    }
                                }
                            }
                        }
                    }
                })).execute();
    }


    /**
     * A negative value is only logged and nothing is shown. Zero shows the dialog with no
     * countdown, and a positive value restarts the countdown. For example, showDialog(10) followed
     * by showDialog(5) cancels the first timer and counts down from 5.
     */
    @Override
    public void showDialog(int countDown) {
        if (countDown >= 0) {
            if (!isShowing()) {
                show();
            }
            if (mCountDownView != null) {
                mCountDownView.cancel();
                mCountDownView = null;
            }
            if (countDown != 0) {
                mCountDownTextView.setVisibility(View.VISIBLE);
                mCountDownView = new CountDownView(mCountDownTextView, countDown, this);
                mCountDownView.setCountDownRule(R.string.werewolf_game_countdown);
                mCountDownView.start();
            } else {
                mCountDownTextView.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "showDialog: seconds < 0");
        }
    }

    /**
     * Relabels the button as already claimed; a null button is skipped.
     */
    private void hasRobButton(Button b) {
        if (b != null) {
            b.setText(R.string.apply_role_has_rob);
        }
    }


    /**
     * The disable helpers grey out a claimed slot's button: they disable it and swap its text
     * colour and background to the claimed style.
     */
    private void disableMid() {
        mMidCardBtn.setEnabled(false);
        mMidCardBtn.setTextColor(this.getContext().getResources().getColor(R.color.werewolf_dialog_has_rob_card_text));
        mMidCardBtn.setBackgroundResource(R.drawable.drawable_werewolf_rob_card_has_rob);
    }

    private void disableLeft() {
        mLeftCardBtn.setEnabled(false);
        mLeftCardBtn.setTextColor(this.getContext().getResources().getColor(R.color.werewolf_dialog_has_rob_card_text));
        mLeftCardBtn.setBackgroundResource(R.drawable.drawable_werewolf_rob_card_has_rob);
    }

    private void disableRight() {
        mRightCardBtn.setEnabled(false);
        mRightCardBtn.setTextColor(this.getContext().getResources().getColor(R.color.werewolf_dialog_has_rob_card_text));
        mRightCardBtn.setBackgroundResource(R.drawable.drawable_werewolf_rob_card_has_rob);
    }


    /**
     * Cancelling the countdown here keeps onFinish from dismissing the dialog after release.
     */
    @Override
    protected void release() {
        RxHelper.register(this);
        if (mCountDownView != null) {
            mCountDownView.cancel();
            mCountDownView = null;
        }
    }

    @Override
    public void onFinish() {
        this.dismiss();
    }
}
