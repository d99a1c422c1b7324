/*
 * Turns gift-animation configuration into runtime objects: an interpolator from its string key,
 * and the on-screen point where an animation stage starts or ends. computePosition first shifts
 * the caller's start and end points in place by the per-point dp offsets. It then picks the point
 * from the location key, using the gift size from GiftAnimParams (or the CustomGiftAnim defaults)
 * and the screen size and centre from GiftNewAnimaionFactory.INSTANCE. AnimationCallbackListener
 * starts and stops a FrameAnimation together with an Animator.
 */
package cybemex.project.common.exhibition.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.garteria.view.ScreenUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cybemex.project.common.anim.FrameAnimation;
import cybemex.project.common.exhibition.gift.model.CustomGiftAnim;
import cybemex.project.common.exhibition.gift.model.GiftAnimParams;

public class GiftAnimUtils {
    /**
     * Null, empty or unrecognised keys all yield a LinearInterpolator, because resultInterpolator
     * starts as one and no switch branch handles other keys.
     */
    public static Interpolator createInterpolator(String interpolator) {
        BaseInterpolator resultInterpolator = new LinearInterpolator();
        if (TextUtils.isEmpty(interpolator)) {
            return resultInterpolator;
        }
        switch (interpolator) {
            case GiftAnimConstants.LINEAR_INTERPOLATOR:
                resultInterpolator = new LinearInterpolator();
                break;
            case GiftAnimConstants.ACCELERATE_INTERPOLATOR:
                resultInterpolator = new AccelerateInterpolator();
                break;
            case GiftAnimConstants.DECELERATE_INTERPOLATOR:
                resultInterpolator = new DecelerateInterpolator();
                break;
            case GiftAnimConstants.DECELERATE_ACCELERATE_INTERPOLATOR:
                resultInterpolator = new AccelerateDecelerateInterpolator();
                break;
            case GiftAnimConstants.ACCELERATE_DECELERATE_INTERPOLATOR:
                resultInterpolator = new AccelerateDecelerateInterpolator();
                break;
        }
        return resultInterpolator;
    }


    /**
     * Shifts point in place by offsets given in dp. Each axis converts its magnitude with dpToPx
     * and then adds or subtracts it by sign, and a zero offset leaves that axis untouched; e.g.
     * offsetX -10 with dpToPx(10) returning 30 moves x from 200 to 170.
     */
    public static void applyOffset(PointF point, int offsetX, int offsetY) {
        float x = point.x;
        float y = point.y;
        if (offsetX != 0) {
            if (offsetX > 0) {
                x += ScreenUtils.dpToPx(offsetX);
            } else {
                x -= ScreenUtils.dpToPx(Math.abs(offsetX));
            }
        }
        if (offsetY != 0) {
            if (offsetY > 0) {
                y += ScreenUtils.dpToPx(offsetY);
            } else {
                y -= ScreenUtils.dpToPx(Math.abs(offsetY));
            }
        }
        point.set(x, y);
    }

    /**
     * Returns the pixel point for giftPoint.location, or null for a key the switch does not
     * handle. Both start and end are mutated by their offsets before use, so callers see their own
     * points moved, and the above cases return those same objects rather than new ones.
     */
    public static PointF computePosition(String fromType,
                                         PointF start,
                                         PointF end,
                                         CustomGiftAnim giftAnim,
                                         GiftAnimParams giftAnimParams,
                                         CustomGiftAnim.CustomGiftAnimPoint giftPoint
    ) {

        int fromDirection = giftAnimParams.fromDirection;
        int toDirection = giftAnimParams.toDirection;
        //坐标偏移
        applyOffset(start, giftPoint.startOffSetX, giftPoint.startOffSetY);
        applyOffset(end, giftPoint.endOffSetX, giftPoint.endOffSetY);

        float startX = start.x;
        float startY = start.y;

        float endX = end.x;
        float endY = end.y;

        // A width or height of -1 in GiftAnimParams means unset and falls back to the
        // CustomGiftAnim default.
        float width = (giftAnimParams.width == -1 ? CustomGiftAnim.DEFAULT_WIDTH : giftAnimParams.width);
        float height = (giftAnimParams.height == -1 ? CustomGiftAnim.DEFAULT_HEIGHT : giftAnimParams.height);

        float screenWidth = GiftNewAnimaionFactory.INSTANCE.getScreenWidth();
        float screenHeight = GiftNewAnimaionFactory.INSTANCE.getScreenHeight();
        PointF animPoint = null;
        //语音场景下只能定位于上方
        try {
            // In the voice scene the front keys are rewritten to the matching above keys on
            // giftPoint itself, so the change stays in that CustomGiftAnimPoint for later calls;
            // exceptions here are printed and swallowed.
            if (!TextUtils.isEmpty(giftPoint.location)) {
                if (TextUtils.equals(fromType, GiftAnimConstants.GIFT_FROM_TYPE_VOICE_KEY)) {
                    if (TextUtils.equals(giftPoint.location, GiftAnimConstants.TO_FRONT) || TextUtils.equals(giftPoint.location, GiftAnimConstants.FROM_FRONT)) {
                        if (TextUtils.equals(giftPoint.location, GiftAnimConstants.TO_FRONT)) {
                            giftPoint.location = GiftAnimConstants.TO_ABOVE;
                        }
                        if (TextUtils.equals(giftPoint.location, GiftAnimConstants.FROM_FRONT)) {
                            giftPoint.location = GiftAnimConstants.FROM_ABOVE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        // location must be non-null here: switching on a null String throws NullPointerException,
        // and this switch lies outside the try block.
        switch (giftPoint.location) {
            case GiftAnimConstants.FROM_FRONT:
                // Direction 0 places the point to the right of start and any other value to the
                // left, by width plus PADDING_SMALL; e.g. startX 100, width 60 and padding 4 give
                // 164 or 36.
                if (fromDirection == 0) {
                    animPoint = new PointF(startX + width + GiftAnimConstants.PADDING_SMALL, startY);
                } else {
                    animPoint = new PointF(startX - (width + GiftAnimConstants.PADDING_SMALL), startY);
                }
                break;
            case GiftAnimConstants.FROM_ABOVE:
                animPoint = start;
                break;
            case GiftAnimConstants.TO_ABOVE:
                animPoint = end;
                break;
            case GiftAnimConstants.TO_FRONT:
                // Same rule as FROM_FRONT, measured from the offset end point and using
                // toDirection.
                if (toDirection == 0) {
                    animPoint = new PointF(endX + width + GiftAnimConstants.PADDING_SMALL, endY);
                } else {
                    animPoint = new PointF(endX - width - GiftAnimConstants.PADDING_SMALL, endY);
                }
                break;

            // Left-edge keys start one gift width off-screen at x = -width and centre the gift
            // vertically on a quarter line; with screenHeight 1600 and height 100, top gives y
            // 350, mid 750 and bottom 1150.
            case GiftAnimConstants.SCREEN_LEFT_TOP:
                animPoint = new PointF(-width, (screenHeight / 4) - height / 2);
                break;
            case GiftAnimConstants.SCREEN_LEFT_BOTTOM:
                animPoint = new PointF(-width, screenHeight / 4 * 3 - height / 2);
                break;
            case GiftAnimConstants.SCREEN_LEFT_MID:
                animPoint = new PointF(-width, screenHeight / 2 - height / 2);
                break;

            // Right-edge keys use x = screenWidth, so the gift's left edge sits on the right
            // border, just off-screen.
            case GiftAnimConstants.SCREEN_RIGHT_TOP:
                animPoint = new PointF(screenWidth, screenHeight / 4 - height / 2);
                break;
            case GiftAnimConstants.SCREEN_RIGHT_BOTTOM:
                animPoint = new PointF(screenWidth, screenHeight / 4 * 3 - height / 2);
                break;
            case GiftAnimConstants.SCREEN_RIGHT_MID:
                animPoint = new PointF(screenWidth, screenHeight / 2 - height / 2);
                break;

            // Top-edge keys centre the gift horizontally on a quarter line and hide it above the
            // screen at y = -height.
            case GiftAnimConstants.SCREEN_TOP_MID:
                animPoint = new PointF(screenWidth / 2 - width / 2, -height);
                break;
            case GiftAnimConstants.SCREEN_TOP_LEFT:
                animPoint = new PointF(screenWidth / 4 - width / 2, -height);
                break;
            case GiftAnimConstants.SCREEN_TOP_RIGHT:
                animPoint = new PointF(screenWidth / 4 * 3 - width / 2, -height);
                break;

            // Bottom-edge keys use y = screenHeight + height, a full gift height below the bottom
            // border rather than touching it.
            case GiftAnimConstants.SCREEN_BOTTOM_LEFT:
                animPoint = new PointF(screenWidth / 4 - width / 2, height + screenHeight);
                break;
            case GiftAnimConstants.SCREEN_BOTTOM_MID:
                animPoint = new PointF(screenWidth / 2 - width / 2, height + screenHeight);
                break;
            case GiftAnimConstants.SCREEN_BOTTOM_RIGHT:
                animPoint = new PointF(screenWidth / 4 * 3 - width / 2, height + screenHeight);
                break;

            case GiftAnimConstants.SCREEN_LEFT_BOTTOM_CORNER:
                animPoint = new PointF(-width, screenHeight);
                break;
            case GiftAnimConstants.SCREEN_LEFT_TOP_CORNER:
                animPoint = new PointF(-width, -height);
                break;

            // Right corners use x = screenWidth + width, one gift width past the right border,
            // while the bottom-left corner uses y = screenHeight, touching the border.
            case GiftAnimConstants.SCREEN_RIGHT_TOP_CORNER:
                animPoint = new PointF(width + screenWidth, -height);
                break;
            case GiftAnimConstants.SCREEN_RIGHT_BOTTOM_CORNER:
                animPoint = new PointF(width + screenWidth, height + screenHeight);
                break;

            // Centres the gift on the factory's centre point by subtracting half its width and
            // height; e.g. centre (540, 960) with a 200x200 gift gives (440, 860) in the voice
            // scene.
            case GiftAnimConstants.SCREEN_MID:
                PointF centerPoint = GiftNewAnimaionFactory.INSTANCE.getCenterPoint();
                float centerX = centerPoint.x;
                float centerY = centerPoint.y;
                float endAnimX = (centerX - width / 2);

                if (TextUtils.equals(fromType, GiftAnimConstants.GIFT_FROM_TYPE_VOICE_KEY)) {
                    float endAnimY = (centerY - height / 2);
                    animPoint = new PointF(endAnimX, endAnimY);
                } else {
                    float animY = (centerY - height / 2 - ScreenUtils.dpToPx(50.0F));//非语音场景额外上移50dp
                    animPoint = new PointF(endAnimX, animY);
                }
                break;
            default:
                break;
        }
        return animPoint;
    }

    /**
     * Passes the game key, so the voice-only front-to-above rewrite and the unlifted centre never
     * apply.
     */
    public static PointF computeGamePosition(PointF start,
                                             PointF end,
                                             CustomGiftAnim giftAnim,
                                             GiftAnimParams giftAnimParams,
                                             CustomGiftAnim.CustomGiftAnimPoint giftPoint
    ) throws Exception {
        return computePosition(GiftAnimConstants.GIFT_FROM_TYPE_GAME_KEY, start, end, giftAnim, giftAnimParams, giftPoint);
    }

    /**
     * Links Animator lifecycle events to a FrameAnimation; with a null callback every event does
     * nothing.
     */
    public static class AnimationCallbackListener extends AnimatorListenerAdapter {

        private FrameAnimation callback;

        public AnimationCallbackListener(FrameAnimation callback) {
            this.callback = callback;
        }

        /**
         * On cancel the Animator framework also calls onAnimationEnd, so stop() runs twice for a
         * cancelled animation.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            if (callback != null) {
                callback.stop();
            }
        }

        /**
         * Pause, resume and repeat leave the frame animation as it is.
         */
        @Override
        public void onAnimationPause(Animator animation) {

        }

        @Override
        public void onAnimationResume(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (callback != null) {
                callback.start();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (callback != null) {
                callback.stop();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
