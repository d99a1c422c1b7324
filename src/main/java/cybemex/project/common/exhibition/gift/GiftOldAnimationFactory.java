/*
 * Provides shared geometry and randomness for placing gift animations. It offers a screen-centre
 * anchor for a standard-sized view, random points in the upper or lower half of an area, a random
 * pick among four interpolators, and a cubic Bezier evaluator for curved paths. All screen values
 * are read once, when the single enum constant is built, so later changes in what ScreenUtils
 * reports are not seen. The fade helpers build an alpha animator and a scale animator that an
 * AnimatorSet plays together.
 */
package cybemex.project.common.exhibition.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.garteria.view.ScreenUtils;

import java.util.Random;

public enum GiftOldAnimationFactory {

    FACTORY;

    /**
     * One Random serves both the reference points and the interpolator choice.
     */
    private Random rand = new Random();
    private android.view.animation.Interpolator[] interpolators;

    /**
     * 屏幕宽
     */
    private int screenWidth = 0;
    /**
     * 屏幕高
     */
    private int screenHeight = 0;
    /**
     * 标准宽度
     */
    private int defaultWidth = 0;
    /**
     * 中心点
     */
    private PointF mCenterPoint;
    /**
     * 时间是0.8倍
     */
    private float halfScale = 0.8f;
    /**
     * 时间是1倍
     */
    private float normalScale = 1.0f;
    /**
     * 时间是1.5倍
     */
    private float onehalfScale = 1.5f;
    /**
     * 时间是2倍
     */
    private float secondScale = 2.0f;
    /**
     * 时间是3倍
     */
    private float thirdScale = 3.0f;
    /**
     * 时间是4倍
     */
    private float forthScale = 4.0f;

    /**
     * Field initialisers run before the constructor body, so this value is already set when init
     * subtracts it from the centre point.
     */
    private int statsBarHeight = ScreenUtils.dpToPx(25f);

    /**
     * 初始化
     */
    GiftOldAnimationFactory() {
        init();
    }

    private void init() {
        interpolators = new android.view.animation.Interpolator[4];
        interpolators[0] = new LinearInterpolator();
        interpolators[1] = new AccelerateInterpolator();
        interpolators[2] = new DecelerateInterpolator();
        interpolators[3] = new AccelerateDecelerateInterpolator();
        screenWidth = ScreenUtils.getShortSide();
        screenHeight = ScreenUtils.getLongSide();
        defaultWidth = ScreenUtils.dpToPx(75f);
        mCenterPoint = new PointF();
        // Places a defaultWidth square so its middle sits at the screen centre, raised by the
        // status bar height. Integer division truncates. For example, width 1080, height 1920,
        // defaultWidth 225 and bar 75 give x = 540 - 112 = 428 and y = 960 - 112 - 75 = 773.
        mCenterPoint.set(screenWidth / 2 - defaultWidth / 2, screenHeight / 2 - defaultWidth / 2 - statsBarHeight);
    }

    /**
     * 获取屏幕中心的坐标，绝对坐标系,坐标对应控件左上角的位置
     */

    public PointF getCenterPoint() {
        // Returns the same stored PointF object on every call, so a caller that changes it changes
        // the shared anchor.
        return FACTORY.mCenterPoint;
    }

    /**
     * 获取屏幕中心的坐标，绝对坐标系,坐标对应控件左上角的位置
     */

    public PointF getCenterPoint(View view) {
        PointF result = new PointF();
        int width = view.getWidth();
        int height = view.getHeight();
        // Shifts the stored anchor by half the view's own size and subtracts statsBarHeight again.
        // A view that has not been laid out yet reports width and height 0, so only the bar offset
        // applies.
        result.set(mCenterPoint.x - width / 2, mCenterPoint.y - height / 2 - statsBarHeight);
        return result;
    }

    /**
     * 获取上窗口可随机坐标的右上角坐标
     */
    public PointF getUpReferencePoint() {
        PointF result = getUpReferencePoint(new PointF(FACTORY.screenWidth, FACTORY.screenHeight));
        return result;
    }

    /**
     * 获取下窗口可随机坐标的左下角坐标
     */
    public PointF getDownReferencePoint() {
        PointF result = getDownReferencePoint(new PointF(FACTORY.screenWidth, FACTORY.screenHeight));
        return result;
    }

    /**
     * 获取上窗口可随机坐标的右上角坐标
     */

    public PointF getUpReferencePoint(PointF maxPoint) {
        PointF result = new PointF();
        // x falls anywhere in [0, maxPoint.x), and y only in the top half, [0, maxPoint.y / 2).
        // For a 1080 by 1920 area, y stays below 960.
        result.x = maxPoint.x * rand.nextFloat();
        result.y = maxPoint.y / 2 * rand.nextFloat();
        return result;
    }

    /**
     * 获取下窗口可随机坐标的左下角坐标
     */

    public PointF getDownReferencePoint(PointF maxPoint) {
        PointF result = new PointF();
        result.x = maxPoint.x * rand.nextFloat();
        // Adding half the height puts y in the bottom half, [maxPoint.y / 2, maxPoint.y). For a
        // height of 1920 that is 960 up to 1920.
        result.y = maxPoint.y / 2 + (maxPoint.y / 2) * rand.nextFloat();
        return result;
    }

    /**
     * 获取随机插值器
     */
    public android.view.animation.Interpolator getRandomInterpolator() {
        // Uniform choice among the four interpolators created in init.
        return FACTORY.interpolators[rand.nextInt(FACTORY.interpolators.length)];
    }

    /**
     * Animator evaluator that moves a PointF along a cubic Bezier curve whose two inner control
     * points are fixed at construction.
     */
    public static class BezierEvaluator implements TypeEvaluator {

        private PointF controlPoint1;
        private PointF controlPoint2;

        public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
            this.controlPoint1 = controlPoint1;
            this.controlPoint2 = controlPoint2;
        }


        public PointF interpolate(float t, PointF startValue, PointF endValue) {
            // Cubic Bezier weights: at t = 0 the result is startValue and at t = 1 it is endValue.
            // At t = 0.5 the four points weigh 0.125, 0.375, 0.375 and 0.125.
            float temp = 1 - t;
            PointF pointF = new PointF();
            pointF.x = temp * temp * temp * (startValue.x) +
                    3 * temp * temp * t * (controlPoint1.x) +
                    3 * temp * t * t * (controlPoint2.x) +
                    t * t * t * (endValue.x);
            pointF.y = temp * temp * temp * (startValue.y) +
                    3 * temp * temp * t * (controlPoint1.y) +
                    3 * temp * t * t * (controlPoint2.y) +
                    t * t * t * (endValue.y);
            return pointF;
        }


        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Both values must be PointF, or the casts throw ClassCastException.
            PointF startPoint = (PointF) startValue;
            PointF endPoint = (PointF) endValue;
            return interpolate(fraction, startPoint, endPoint);
        }
    }

    /**
     * 创建一个渐出的
     */
    private Animator createAlphaIn(View alphaInView) {
        // Uses normalScale, so the view shrinks from its natural size.
        return createAlphaIn(alphaInView, normalScale);
    }

    /**
     * 创建一个渐出的
     */
    private Animator createAlphaIn(View alphaInView, float offSet) {
        // Alpha runs from 1 to 0 while both scales shrink from offSet to 0. Each animator lasts
        // 200 ms, and the set starts them together.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(alphaInView, "alpha", new float[]{1.0f, 0.0f});
        alpha.setDuration(200);
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(
                        alphaInView,
                        PropertyValuesHolder.ofFloat("scaleX", offSet, 0.0f),
                        PropertyValuesHolder.ofFloat("scaleY", offSet, 0.0f))
                .setDuration(200);
        AnimatorSet animation = new AnimatorSet();
        animation.play(alpha).with(animator);
        return animation;
    }

    /**
     * 创建一个渐入的
     */
    private Animator createAlphaOut(View alphaOutView, float offSet) {
        // Alpha runs from 0 to 1 while both scales grow from 0 to offSet over the same 200 ms, so
        // the view appears from nothing.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(alphaOutView, "alpha", new float[]{0.0f, 1.0f});
        alpha.setDuration(200);
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(
                        alphaOutView,
                        PropertyValuesHolder.ofFloat("scaleX", 0.0f, offSet),
                        PropertyValuesHolder.ofFloat("scaleY", 0.0f, offSet))
                .setDuration(200);
        AnimatorSet animation = new AnimatorSet();
        animation.play(alpha).with(animator);
        return animation;
    }

    /**
     * 创建一个渐入的
     */
    private Animator createAlphaOut(View alphaOutView) {
        return createAlphaOut(alphaOutView, normalScale);
    }
}
