/*
 * Builds Android property animations for gift, praise and rebate effects and wraps each result in
 * an AnimationTask inside an AddAnimationEvent. createAnimByGiftAnim picks the one-, two- or
 * three-point builder from the config's type. Each builder shifts the caller's points up by the
 * status-bar height and asks GiftAnimUtils.computePosition where each configured point lies. It
 * then places a new ImageView at the first point and chains these steps: a grow-and-fade-in,
 * optional fixed-scale holds that carry UrlFrameAnim frame sequences, curved or straight moves
 * between points, and a shrink-and-fade-out. Screen size and centre come from the single enum
 * instance, which computes them once.
 */
package cybemex.project.common.exhibition.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.anim.AnimationEvents;
import cybemex.project.common.anim.AnimationManager;
import cybemex.project.common.anim.FrameAnimation;
import cybemex.project.common.anim.UrlFrameAnim;
import cybemex.project.common.exhibition.gift.model.CustomGiftAnim;
import cybemex.project.common.exhibition.gift.model.GiftAnimParams;

/**
 * 礼物动画制造工厂
 */

public enum GiftNewAnimaionFactory {
    /**
     * The only instance; its constructor runs once on first use, so screen size and centre stay
     * fixed after that even if the display changes.
     */
    INSTANCE;

    // 屏幕宽度
    private final int screenWidth;
    // 屏幕高度
    private final int screenHeight;
    // 中间点
    private PointF mCenterPoint;
    //状态栏的高度,wrap的时候用
    private int statsBarHeight = ScreenUtils.dpToPx(25f);

    GiftNewAnimaionFactory() {
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        // Integer arithmetic: with a 1080x1920 screen and statsBarHeight 75, the centre is (540,
        // (1920-75)/2) = (540, 922), since 922.5 truncates before the PointF is built.
        mCenterPoint = new PointF(screenWidth / 2, (screenHeight - statsBarHeight) / 2);
    }


    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    /**
     * Returns the shared field itself, so a caller that changes the point changes it for every
     * later caller.
     */
    public PointF getCenterPoint() {
        return this.mCenterPoint;
    }

    /**
     * Despite the name, this is the entry step: alpha goes 0 to 1 while both scales go 0 to scale,
     * together over 200 ms. The builders use it first, so the view pops in at the scale of its
     * first point.
     */
    public Animator createAlphaOut(View view, float scale) {
        Animator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(200);
        Animator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(view

                , PropertyValuesHolder.ofFloat("scaleX", 0f, scale)
                , PropertyValuesHolder.ofFloat("scaleY", 0f, scale)).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(scaleAnim);
        return set;
    }

    /**
     * The exit step: alpha goes 1 to 0 and both scales go scale to 0 over 200 ms. Builders pass
     * the last point's scale so the shrink starts from where the view already is.
     */
    public Animator createAlphaIn(View view, float scale) {
        Animator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0).setDuration(200);

        Animator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(view
                , PropertyValuesHolder.ofFloat("scaleX", scale, 0f)
                , PropertyValuesHolder.ofFloat("scaleY", scale, 0f)).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(scaleAnim);
        return set;
    }

    /**
     * 根据配置的动画类型制作礼物动画
     */
    public AnimationEvents.AddAnimationEvent createAnimByGiftAnim(String from, Context context, CustomGiftAnim anim, GiftAnimParams params) {
        AnimationEvents.AddAnimationEvent event = null;
        // Returns null for a null config, an empty type or any type string other than the three
        // below; a builder that rejects the config also yields null, so callers must check.
        if (anim == null || TextUtils.isEmpty(anim.type)) {
            return event;
        }
        switch (anim.type) {
            case "OnePointAnim":
                event = createOnePointAnim(from, context, anim, params);
                break;
            case "TwoPointAnim":
                event = createTwoPointAnim(from, context, anim, params);
                break;
            case "ThreePointAnim":
                event = createThreePointAnim(from, context, anim, params);
                break;
            default:
                break;
        }
        return event;
    }


    /**
     * 创建点赞动画
     */
    public AnimationEvents.AddAnimationEvent createPraiseAnim(Context context, GiftAnimParams params) {
        AnimatorSet set = new AnimatorSet();

        // wrapPoint mutates the caller's PointF objects, so reusing the same params for a second
        // call shifts them up again.
        wrapPoint(params.startPoint);
        wrapPoint(params.endPoint);

        View imageView = null;
        if (params.width == -1 && params.height == -1) {
            imageView = createAnimImageView(context, R.drawable.ico_private_room_little_heart
                    , params.startPoint, CustomGiftAnim.DEFAULT_PRIASE_WIDTH, CustomGiftAnim.DEFAULT_PRIASE_HEIGHT);
        } else {
            imageView = createAnimImageView(context, R.drawable.ico_private_room_little_heart
                    , params.startPoint, params.width, params.height);
        }


        Animator alphaOut = createAlphaOut(imageView, 1.0f);
        Animator alphaIn = createAlphaIn(imageView, 1.0f);
        // The heart follows a cubic Bezier curve from start to end over 2000 ms, with both control
        // points taken from GiftOldAnimationFactory's shared reference points.
        ValueAnimator lineAnim = createCurvePathAnimator(imageView, GiftOldAnimationFactory.FACTORY.getUpReferencePoint(), GiftOldAnimationFactory.FACTORY.getDownReferencePoint(), params.startPoint, params.endPoint, 2000);

        // Strict sequence: fade-in (200 ms), curve (2000 ms), then fade-out (200 ms), so the
        // praise effect lasts 2400 ms in total.
        set.play(lineAnim).after(alphaOut).before(alphaIn);


        AnimationManager.AnimationTask task = new AnimationManager.AnimationTask();
        task.animator = set;
        task.view = imageView;
        // The type tag is set only here and in the rebate builder; tasks from
        // createGiftEventByTask carry none.
        task.setType("task_praise");


        return new AnimationEvents.AddAnimationEvent(task);
    }


    /**
     * 返利动画
     */
    public AnimationEvents.AddAnimationEvent createRebateAnim(Context context, String num, GiftAnimParams params) {
        AnimatorSet set = new AnimatorSet();

        wrapPoint(params.startPoint);
        wrapPoint(params.endPoint);

        PointF endPoint = params.endPoint;
        // The rise target is 20 dp directly above the end point; a smaller y is higher on screen.
        PointF pointF = new PointF(endPoint.x, endPoint.y - ScreenUtils.dpToPx(20f));

        View view = null;
        if (params.width == -1 && params.height == -1) {
            // The rebate view is placed at the end point, not the start point, and rises from
            // there.
            view = createAnimView(context, R.layout.layout_werewolf_rebate, endPoint, CustomGiftAnim.DEFAULT_WIDTH, CustomGiftAnim.DEFAULT_HEIGHT);
        } else {
            view = createAnimView(context, R.layout.layout_werewolf_rebate, endPoint, params.width, params.height);
        }


        TextView textView = (TextView) view.findViewById(R.id.rebate);
        // Shows the amount with a leading plus sign, e.g. num "5" displays as "+5".
        textView.setText("+" + num);

        Animator alphaOut = createAlphaOut(view, 1.5f);
        Animator alphaIn = createAlphaIn(view, 1.5f);
        // Rises over 1200 ms with an accelerating interpolator, so it starts slowly and speeds up
        // toward the top.
        Animator lineAnim = createStraightLineAnim(view, endPoint, pointF, 1200);
        lineAnim.setInterpolator(new AccelerateInterpolator());

        // Fade-in, rise and fade-out run back to back at 1.5x scale: 200 + 1200 + 200 = 1600 ms in
        // all.
        set.play(lineAnim).after(alphaOut).before(alphaIn);

        AnimationManager.AnimationTask task = new AnimationManager.AnimationTask();
        task.animator = set;
        task.view = view;
        task.setType("task_rebate");

        return new AnimationEvents.AddAnimationEvent(task);
    }


    /**
     * 根据配置手动制作三点动画
     */
    private AnimationEvents.AddAnimationEvent createThreePointAnim(String from, Context context, CustomGiftAnim anim, GiftAnimParams params) {
        AnimationEvents.AddAnimationEvent animationevent = null;

        // The config must have exactly three points and two paths; any other shape returns null
        // before points are shifted or views made.
        if (anim.point.size() != 3 || anim.path.size() != 2) {
            return animationevent;
        }

        wrapPoint(params.startPoint);
        wrapPoint(params.endPoint);

        CustomGiftAnim.CustomGiftAnimPoint firstPoint = anim.point.get(0);
        CustomGiftAnim.CustomGiftAnimPoint secondPoint = anim.point.get(1);
        CustomGiftAnim.CustomGiftAnimPoint thirdPoint = anim.point.get(2);
        CustomGiftAnim.CustomGiftAnimPath firstPath = anim.path.get(0);
        CustomGiftAnim.CustomGiftAnimPath secondPath = anim.path.get(1);

        //动画的set
        AnimatorSet set = new AnimatorSet();

        List<FrameAnimation> frameAnimations = new ArrayList<>();

        // Any exception while building is printed and swallowed, and the method then returns null.
        try {

            PointF firstRect = GiftAnimUtils.computePosition(from, params.startPoint, params.endPoint, anim, params, firstPoint);

            PointF secondRect = GiftAnimUtils.computePosition(from, params.startPoint, params.endPoint, anim, params, secondPoint);

            PointF thirdRect = GiftAnimUtils.computePosition(from, params.startPoint, params.endPoint, anim, params, thirdPoint);

            ImageView imageView = null;
            if (params.width == -1 && params.height == -1) {

                imageView = createPathAnimImageView(context, firstRect, CustomGiftAnim.DEFAULT_WIDTH, CustomGiftAnim.DEFAULT_HEIGHT);

            } else {
                imageView = createPathAnimImageView(context, firstRect, params.width, params.height);

            }

            //有默认图先默认
            if (anim.defaultAndroidFrame != null) {
                // The default frame is loaded before any frame animation, so the view shows an
                // image even when no point or path animation is configured.
                GiftLocalManifestManager.FillImageViewByGiftImageCacheUrl(imageView, anim.defaultAndroidFrame.local, anim.defaultAndroidFrame.remote);
            }


            //1点动画
            AnimatorSet firstRectAnim = new AnimatorSet();
            //2点动画
            AnimatorSet secondRectAnim = new AnimatorSet();
            //3点动画
            AnimatorSet thirdRectAnim = new AnimatorSet();

            // The entry grows to the first point's scale and the exit shrinks from the third
            // point's scale, matching the view's size at each end.
            Animator alphaOut = createAlphaOut(imageView, firstPoint.scale);
            Animator alphaIn = createAlphaIn(imageView, thirdPoint.scale);

            AnimatorSet.Builder firstBuilder = null;

            //运行第一个动画
            if (firstPoint.anim != null && firstPoint.anim.duration > 0) {

                CustomGiftAnim.CustomAnim firstAnim = firstPoint.anim;
                // A hold keeps the view still at the first point's scale for the configured
                // duration. The listener hands the frame animation to this hold, so the frames are
                // tied to that time slot.
                Animator firstRectFake = createMotionlessAnim(imageView, firstAnim.duration, firstPoint.scale);

                UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, firstAnim.needRepeat);
                frameAnimation.addFrames(firstAnim.imageAndroid, firstAnim.frameTime);
                frameAnimations.add(frameAnimation);

                firstRectFake.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                // firstRectAnim becomes fade-in, then hold; without a hold it is only the fade-in.
                firstBuilder = firstRectAnim.play(firstRectFake).after(alphaOut);
            } else {
                firstBuilder = firstRectAnim.play(alphaOut);
            }

            //第一次的移动
            Animator firstRectMove = createCurvePathAnimator(imageView, GiftOldAnimationFactory.FACTORY.getUpReferencePoint(), GiftOldAnimationFactory.FACTORY.getDownReferencePoint(), firstRect, secondRect, firstPath.duration);

            // The scale change runs alongside the move for the same duration. Only the move gets
            // the configured interpolator, so the scale keeps the default timing.
            Animator firstMoveScale = createPathScaleAnim(imageView, firstPath.fromScale, firstPath.toScale, firstPath.duration);

            firstRectMove.setInterpolator(GiftAnimUtils.createInterpolator(firstPath.interpolator));

            AnimatorSet firstMoveSet = new AnimatorSet();
            firstMoveSet.play(firstRectMove).with(firstMoveScale);

            //加上第一次移动过程中的帧动画
            if (firstPath.anim != null) {
                UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, firstPath.anim.needRepeat);
                frameAnimation.addFrames(firstPath.anim.imageAndroid, firstPath.anim.frameTime);
                //添加结束监听
                firstRectMove.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));
                frameAnimations.add(frameAnimation);
            }
            // The first move is chained after the last step added to firstRectAnim, i.e. after the
            // hold or, without one, after the fade-in.
            firstBuilder.before(firstMoveSet);

            //运行第二个点的动画
            if (secondPoint.anim != null && secondPoint.anim.duration > 0) {
                CustomGiftAnim.CustomAnim secondAnim = secondPoint.anim;

                Animator secondRectFake = createMotionlessAnim(imageView, secondAnim.duration, secondPoint.scale);

                UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, secondAnim.needRepeat);
                frameAnimation.addFrames(secondAnim.imageAndroid, secondAnim.frameTime);
                frameAnimations.add(frameAnimation);
                secondRectFake.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                // With no hold at the second point, secondRectAnim stays an empty set and adds no
                // time between the two moves.
                secondRectAnim.play(secondRectFake);
            }

            //第三点的动画
            AnimatorSet.Builder thirdBuilder = null;

            if (thirdPoint.anim != null && thirdPoint.anim.duration > 0) {

                CustomGiftAnim.CustomAnim thirdAnim = thirdPoint.anim;

                Animator thirdRectFake = createMotionlessAnim(imageView, thirdAnim.duration, thirdPoint.scale);

                UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, thirdAnim.needRepeat);
                frameAnimation.addFrames(thirdAnim.imageAndroid, thirdAnim.frameTime);

                frameAnimations.add(frameAnimation);
                thirdRectFake.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                // thirdRectAnim becomes hold, then fade-out; the second move is attached ahead of
                // it below.
                thirdBuilder = thirdRectAnim.play(thirdRectFake).before(alphaIn);
            } else {
                thirdBuilder = thirdRectAnim.play(alphaIn);
            }

            Animator secondRectMove = createCurvePathAnimator(imageView, GiftOldAnimationFactory.FACTORY.getUpReferencePoint(), GiftOldAnimationFactory.FACTORY.getDownReferencePoint(), secondRect, thirdRect, secondPath.duration);

            Animator secondMoveScale = createPathScaleAnim(imageView, secondPath.fromScale, secondPath.toScale, secondPath.duration);
            secondRectMove.setInterpolator(GiftAnimUtils.createInterpolator(secondPath.interpolator));

            if (secondPath.anim != null) {
                CustomGiftAnim.CustomAnim secondMoveAnim = secondPath.anim;

                UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, secondMoveAnim.needRepeat);
                frameAnimation.addFrames(secondMoveAnim.imageAndroid, secondMoveAnim.frameTime);
                frameAnimations.add(frameAnimation);

                //添加结束监听
                secondRectMove.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

            }

            AnimatorSet secondSet = new AnimatorSet();
            secondSet.play(secondRectMove).with(secondMoveScale);

            // The second move is attached before the first step of thirdRectAnim, giving: move
            // two, third hold if any, fade-out.
            thirdBuilder.after(secondSet);

            // Full order: fade-in, hold 1, move 1, hold 2, move 2, hold 3, fade-out; each hold is
            // present only when its point has an animation with positive duration.
            set.play(secondRectAnim).after(firstRectAnim).before(thirdRectAnim);

            // Every frame animation collected above goes into the task along with the view and
            // set.
            animationevent = createGiftEventByTask(imageView, set, frameAnimations);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return animationevent;
    }

    /**
     * 创建配置中两点动画
     */
    private AnimationEvents.AddAnimationEvent createTwoPointAnim(String from, Context context, CustomGiftAnim anim, GiftAnimParams params) {
        AnimationEvents.AddAnimationEvent animationevent = null;

        // Requires exactly two points and one path, otherwise returns null with params untouched.
        if (anim.point.size() != 2 || anim.path.size() != 1) {
            return animationevent;
        }

        wrapPoint(params.startPoint);
        wrapPoint(params.endPoint);

        CustomGiftAnim.CustomGiftAnimPoint firstPoint = anim.point.get(0);
        CustomGiftAnim.CustomGiftAnimPoint secondPoint = anim.point.get(1);

        CustomGiftAnim.CustomGiftAnimPath firstPath = anim.path.get(0);


        //动画的set
        AnimatorSet set = new AnimatorSet();

        List<FrameAnimation> frameAnimations = new ArrayList<>();

        try {
            //第一个点在父容器中的位置
            PointF firstRect = GiftAnimUtils.computePosition(from, params.startPoint, params.endPoint, anim, params, firstPoint);
            //第二个点在父容器中的位置
            PointF secondRect = GiftAnimUtils.computePosition(from, params.startPoint, params.endPoint, anim, params, secondPoint);

            ImageView imageView = null;

            if (params.width == -1 && params.height == -1) {
                imageView = createPathAnimImageView(context, firstRect, CustomGiftAnim.DEFAULT_WIDTH, CustomGiftAnim.DEFAULT_HEIGHT);
            } else {
                imageView = createPathAnimImageView(context, firstRect, params.width, params.height);
            }

            //有默认图先默认
            if (anim.defaultAndroidFrame != null) {
                GiftLocalManifestManager.FillImageViewByGiftImageCacheUrl(imageView, anim.defaultAndroidFrame.local, anim.defaultAndroidFrame.remote);
            }

            //1点动画
            AnimatorSet firstRectAnim = new AnimatorSet();
            //2点动画
            AnimatorSet secondRectAnim = new AnimatorSet();
            //移动动画
            AnimatorSet thirdSet = new AnimatorSet();

            Animator alphaOut = createAlphaOut(imageView, firstPoint.scale);
            Animator alphaIn = createAlphaIn(imageView, secondPoint.scale);


            // firstRectAnim starts with the fade-in; a first-point hold, if any, is chained after
            // it.
            AnimatorSet.Builder firstRectBuilder = firstRectAnim.play(alphaOut);

            // secondRectAnim ends with the fade-out; a second-point hold, if any, is chained
            // before it.
            AnimatorSet.Builder secondRectBuilder = secondRectAnim.play(alphaIn);

            //运行第一个动画
            if (firstPoint.anim != null) {
                if (firstPoint.anim != null && firstPoint.anim.duration > 0) {
                    Animator firstRectFake = createMotionlessAnim(imageView, firstPoint.anim.duration, firstPoint.scale);

                    UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, firstPoint.anim.needRepeat);
                    frameAnimations.add(frameAnimation);
                    frameAnimation.addFrames(firstPoint.anim.imageAndroid, firstPoint.anim.frameTime);
                    firstRectFake.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                    firstRectBuilder.before(firstRectFake);
                }
            }


            //枚举视图: 在当前View 出屏幕 进入屏幕  处理移动
            final int fromScreenRelation = GiftLocationUtils.compareScreenRelation(firstPath.from, firstPath.to);

            switch (fromScreenRelation) {
                // 0: 曲线移动
                case 0:
                    if (firstPath.anim != null) {
                        UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, firstPath.anim.needRepeat);
                        frameAnimation.addFrames(firstPath.anim.imageAndroid, firstPath.anim.frameTime);
                        frameAnimations.add(frameAnimation);

                        Animator rectMove = createCurvePathAnimator(imageView, GiftOldAnimationFactory.FACTORY.getUpReferencePoint(), GiftOldAnimationFactory.FACTORY.getDownReferencePoint(), firstRect, secondRect, firstPath.duration);
                        rectMove.setInterpolator(GiftAnimUtils.createInterpolator(firstPath.interpolator));

                        Animator moveScale = createPathScaleAnim(imageView, firstPath.fromScale, firstPath.toScale, firstPath.duration);

                        // In both move kinds a path frame animation is bound to the move animator,
                        // not the scale, through the same listener type used for holds.
                        rectMove.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                        AnimatorSet secondSet = new AnimatorSet();
                        secondSet.play(rectMove).with(moveScale);

                        thirdSet.play(secondSet);

                    } else {

                        Animator rectMove = createCurvePathAnimator(imageView, GiftOldAnimationFactory.FACTORY.getUpReferencePoint(), GiftOldAnimationFactory.FACTORY.getDownReferencePoint(), firstRect, secondRect, firstPath.duration);
                        rectMove.setInterpolator(GiftAnimUtils.createInterpolator(firstPath.interpolator));

                        Animator moveScale = createPathScaleAnim(imageView, firstPath.fromScale, firstPath.toScale, firstPath.duration);

                        AnimatorSet secondSet = new AnimatorSet();
                        secondSet.play(rectMove).with(moveScale);

                        thirdSet.play(secondSet);
                    }
                    break;
                // 1: 直线移动
                case 1:


                    if (firstPath.anim != null) {
                        UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, firstPath.anim.needRepeat);

                        frameAnimation.addFrames(firstPath.anim.imageAndroid, firstPath.anim.frameTime);

                        frameAnimations.add(frameAnimation);

                        // The straight move writes translation rather than X/Y, unlike the curve
                        // branch.
                        Animator rectMove = createStraightLineAnim(imageView, firstRect, secondRect, firstPath.duration);
                        rectMove.setInterpolator(GiftAnimUtils.createInterpolator(firstPath.interpolator));

                        Animator moveScale = createPathScaleAnim(imageView, firstPath.fromScale, firstPath.toScale, firstPath.duration);

                        rectMove.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                        AnimatorSet secondSet = new AnimatorSet();
                        secondSet.play(rectMove).with(moveScale);

                        thirdSet.play(secondSet);
                    } else {
                        Animator rectMove = createStraightLineAnim(imageView, firstRect, secondRect, firstPath.duration);
                        rectMove.setInterpolator(GiftAnimUtils.createInterpolator(firstPath.interpolator));

                        Animator moveScale = createPathScaleAnim(imageView, firstPath.fromScale, firstPath.toScale, firstPath.duration);

                        AnimatorSet secondSet = new AnimatorSet();
                        secondSet.play(rectMove).with(moveScale);

                        thirdSet.play(secondSet);
                    }
                    break;
                // -1: 不制作动画
                case -1:
                    // Returns null even though the view and some frame animations have already
                    // been created; nothing is handed to the caller.
                    return animationevent;
                default:
                    // Any other relation value leaves thirdSet empty, so the view never moves and
                    // the second hold and fade-out play at the first point.
                    break;
            }

            //运行第二个点的动画
            if (secondPoint.anim != null) {
                if (secondPoint.anim != null && secondPoint.anim.duration > 0) {
                    Animator secondRectFake = createMotionlessAnim(imageView, secondPoint.anim.duration, secondPoint.scale);
                    UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, secondPoint.anim.needRepeat);
                    frameAnimations.add(frameAnimation);

                    frameAnimation.addFrames(secondPoint.anim.imageAndroid, secondPoint.anim.frameTime);
                    secondRectFake.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                    secondRectBuilder.after(secondRectFake);

                }
            }

            // Full order: fade-in, optional first hold, move, optional second hold, fade-out.
            set.play(thirdSet).after(firstRectAnim).before(secondRectAnim);

            animationevent = createGiftEventByTask(imageView, set, frameAnimations);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return animationevent;
    }

    /**
     * 根据配置结果手动制作一点动画
     */
    public AnimationEvents.AddAnimationEvent createOnePointAnim(String from, Context context, CustomGiftAnim anim, GiftAnimParams params) {
        AnimationEvents.AddAnimationEvent animationEvent = null;

        // Only the point count is checked; paths are ignored for a single point.
        if (anim.point.size() != 1) {
            return animationEvent;
        }

        CustomGiftAnim.CustomGiftAnimPoint singleAnimPoint = anim.point.get(0);


        try {
            AnimatorSet set = new AnimatorSet();

            // Unlike the other builders, the shift happens inside the try and after the size
            // check, so a rejected config leaves params unchanged.
            wrapPoint(params.startPoint);
            wrapPoint(params.endPoint);

            PointF firstPointAnimRect = GiftAnimUtils.computePosition(from, params.startPoint, params.endPoint, anim, params, singleAnimPoint);

            CustomGiftAnim.CustomAnim pointAnim = singleAnimPoint.anim;

            ImageView imageView = null;
            if (params.width == -1 && params.height == -1) {
                imageView = createPathAnimImageView(context, firstPointAnimRect, CustomGiftAnim.DEFAULT_WIDTH, CustomGiftAnim.DEFAULT_HEIGHT);
            } else {
                imageView = createPathAnimImageView(context, firstPointAnimRect, params.width, params.height);
            }


            //有默认图先默认
            if (anim.defaultAndroidFrame != null) {
                GiftLocalManifestManager.FillImageViewByGiftImageCacheUrl(imageView, anim.defaultAndroidFrame.local, anim.defaultAndroidFrame.remote);
            }


            Animator alphaOut = createAlphaOut(imageView, singleAnimPoint.scale);
            Animator alphaIn = createAlphaIn(imageView, singleAnimPoint.scale);


            //没有动画直接出来
            if (pointAnim == null) {
                // Without a point animation the view simply pops in and out: 200 ms grow plus 200
                // ms shrink, with no frame animations attached.
                set.play(alphaIn).after(alphaOut);
                return createGiftEventByTask(imageView, set);
            }

            //有动画 需要制作帧动画
            UrlFrameAnim frameAnimation = UrlFrameAnim.create(imageView, pointAnim.needRepeat);

            frameAnimation.addFrames(pointAnim.imageAndroid, pointAnim.frameTime);

            // When the point animation has a duration of zero or less, no event is built and the
            // method returns null after the try.
            if (pointAnim.duration > 0) {

                Animator motionlessAnim = createMotionlessAnim(imageView, pointAnim.duration, singleAnimPoint.scale);

                motionlessAnim.addListener(new GiftAnimUtils.AnimationCallbackListener(frameAnimation));

                // Fade-in, hold for the configured duration with the frames bound to it, then
                // fade-out; e.g. a 1500 ms duration gives 1900 ms in total.
                set.play(motionlessAnim).after(alphaOut).before(alphaIn);

                return createGiftEventByTask(imageView, set, frameAnimation);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return animationEvent;
    }


    /**
     * Produces PointF values along a cubic Bezier curve from start to end, shaped by the two
     * control points, and on every frame sets the view's X and Y. The curve therefore positions
     * the view's top-left corner, not its centre.
     */
    public ValueAnimator createCurvePathAnimator(@NonNull View view, @Nullable PointF control1, @Nullable PointF control2, @Nullable PointF startPoint, @NonNull PointF endPoint, long duration) {
        ValueAnimator animator = ValueAnimator.ofObject(new
                GiftOldAnimationFactory.BezierEvaluator(control1, control2), startPoint, endPoint);
        animator.setDuration(duration);
        animator.addUpdateListener(anim -> {
            PointF newPoint = (PointF) anim.getAnimatedValue();
            view.setX(newPoint.x);
            view.setY(newPoint.y);
        });
        return animator;
    }

    public View createAnimImageView(Context context, int draw, PointF pointF, int width, int height) {
        ImageView result = new ImageView(context);
        // The drawable is set as a background, so it stretches to the given width and height
        // rather than keeping its own aspect ratio.
        result.setBackgroundResource(draw);
        // FrameLayout.LayoutParams fit a FrameLayout parent; the position comes from setX/setY,
        // not from margins.
        result.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        result.setX(pointF.x);
        result.setY(pointF.y);
        return result;
    }


    public View createAnimView(Context context, int layoutId, PointF pointF, int width, int height) {
        // Inflating with a null root drops any layout_ sizes on the layout's root element, which
        // is why explicit params are set right after.
        View result = View.inflate(context, layoutId, null);
        result.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        result.setX(pointF.x);
        result.setY(pointF.y);
        return result;
    }

    public ImageView createPathAnimImageView(Context context
            , PointF pointF, int width, int height) {
        ImageView result = new ImageView(context);
        result.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        result.setX(pointF.x);
        result.setY(pointF.y);

        // CENTER_INSIDE with adjusted bounds scales frames down to fit the box while keeping their
        // aspect ratio, but never scales them up.
        result.setAdjustViewBounds(true);
        result.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return result;
    }

    //无动作动画 用于控制帧动画的出现消失
    public Animator createMotionlessAnim(View view, long duration, float scale) {

        // Animating scale from a value to that same value keeps the view steady but gives the set
        // a real, timed child; a 1500 ms duration reserves 1.5 s between the neighbouring steps.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("scaleX", scale, scale);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", scale, scale);
        return ObjectAnimator.ofPropertyValuesHolder(view, pvh, pvh2).setDuration(duration);
    }


    /**
     * 进行坐标点变换
     *
     * @param pf
     */
    private void wrapPoint(PointF pf) {
        // Subtracts the status-bar height from y in place, e.g. y 300 with statsBarHeight 75
        // becomes 225; x is unchanged.
        pf.set(pf.x, pf.y - statsBarHeight);
    }

    private AnimationEvents.AddAnimationEvent createGiftEventByTask(View view, AnimatorSet set, List<FrameAnimation> frameAnimations) {
        AnimationManager.AnimationTask animationTask = new AnimationManager.AnimationTask();
        animationTask.animator = set;
        // The list overload suits the multi-point builders, which collect a variable number of
        // frame animations while building.
        animationTask.addActionList(frameAnimations);
        animationTask.view = view;
        return new AnimationEvents.AddAnimationEvent(animationTask);
    }

    private AnimationEvents.AddAnimationEvent createGiftEventByTask(View view, AnimatorSet set, FrameAnimation... animation) {
        AnimationManager.AnimationTask animationTask = new AnimationManager.AnimationTask();
        animationTask.animator = set;
        // The varargs overload lets the one-point builder pass a single frame animation or none;
        // the no-frame call gives an empty array.
        animationTask.addActions(animation);
        animationTask.view = view;
        return new AnimationEvents.AddAnimationEvent(animationTask);
    }

    private Animator createPathScaleAnim(View view, float from, float to, long duration) {
        // Both axes share the same range, so the view scales uniformly from from to to.
        PropertyValuesHolder fromHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, from, to);
        PropertyValuesHolder toHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to);
        return ObjectAnimator.ofPropertyValuesHolder(view, fromHolder, toHolder).setDuration(duration);
    }

    private Animator createStraightLineAnim(View view, PointF start, PointF end, long duration) {
        // Writes translation directly, while the curve animator calls setX/setY; the two give the
        // same position only while the view's left and top are 0.
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, start.x, end.x);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, start.y, end.y);
        return ObjectAnimator.ofPropertyValuesHolder(view, x, y).setDuration(duration);
    }

    private void stopFasterAnim(FrameAnimation o) {
        // A null frame animation is ignored instead of being stopped.
        if (o != null) {
            o.stop();
        }
    }

    private void startFasterAnim(FrameAnimation o) {
        // A null frame animation is ignored instead of being started.
        if (o != null) {
            o.start();
        }
    }
}
