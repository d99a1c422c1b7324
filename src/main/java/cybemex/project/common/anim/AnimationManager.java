/*
 * Runs view-based animations inside a container ViewGroup, limiting how many play at once and
 * queueing the rest. Tasks fall into two pools, gift tasks and all others, and each pool has its
 * own running list, running count and cache. addAnimation either caches a task, when its pool
 * already has MAX_RUNNING playing, or adds the task's view to the container and starts its
 * animator. When that animator ends or is cancelled, clearTaskWhenFinishOrCancel releases the
 * task's frame animations, removes the view and starts the oldest cached task of the same pool.
 * After onDestroy, addAnimation does nothing.
 */
package cybemex.project.common.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AnimationManager {

    private static final String TAG = "AnimationManager";

    // 动画容器
    private ViewGroup container;
    private Context context;

    /**
     * With MAX_RUNNING 3 and MAX_CACHE 20, a pool holds at most 3 playing tasks and 20 waiting
     * ones. Anything beyond that pushes out the oldest waiting task.
     */
    private static final int MAX_RUNNING = 3;                                                               //每类动画同时运行最大值
    private static final int MAX_CACHE = 20;                                                                //每类动画缓存最大值
    /**
     * Set first in onDestroy. addAnimation and the end/cancel callback check it so that neither
     * touches the lists after they are nulled.
     */
    private boolean destroyed;

    private List<AnimationTask> giftTasks = new LinkedList<>();
    private List<AnimationTask> giftCache = new LinkedList<>();

    private List<AnimationTask> otherTasks = new LinkedList<>();
    private List<AnimationTask> otherCache = new LinkedList<>();

    /**
     * The counts go up when an animator starts and go down when a task is cleared or removed. They
     * are compared against MAX_RUNNING to decide whether to cache.
     */
    private int giftCount = 0;                                                                              //礼物动画运行计数
    private int otherCount = 0;                                                                             //点赞动画、返利计数

    public static final String TASK_GIFT = "task_gift";
    public static final String TASK_PRAISE = "task_praise";                                                 //点赞动画
    public static final String TASK_REBATE = "task_rebate";                                                 //返利动画

    //ctor
    public AnimationManager(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    //如果动画数量超过最大值，则存放在缓存中
    private boolean addTaskIntoCacheIfNeed(AnimationTask task) {
        if (task.isGiftTask()) {
            if (giftCount >= MAX_RUNNING) {
                if (giftCache.size() >= MAX_CACHE) {
                    giftCache.remove(0);
                    Log.i(TAG, "addTaskIntoCacheIfNeed: remove(0) from Gift cache");
                }
                giftCache.add(task);
                Log.i(TAG, "addTaskIntoCacheIfNeed: Gift cacheSize " + giftCache.size());
                return true;
            }
            return false;
        } else {
            if (otherCount >= MAX_RUNNING) {
                if (otherCache.size() >= MAX_CACHE) {
                    otherCache.remove(0);
                    Log.i(TAG, "addTaskIntoCacheIfNeed: remove(0) from Other cache");
                }
                otherCache.add(task);
                Log.i(TAG, "addTaskIntoCacheIfNeed: Other cacheSize " + otherCache.size());
                return true;
            }
            return false;
        }
    }

    //移除动画
    private void clearTaskWhenFinishOrCancel(final AnimationTask task) {

        try {
            task.runActions();
            if (task.isGiftTask()) {
                // onDestroy sets destroyed before cancelling animators. The cancel callbacks fired
                // from its loops therefore return here, instead of editing the list being iterated
                // or the lists that are nulled afterwards.
                if (destroyed) {
                    return;
                }
                giftTasks.remove(task);
                Log.i(TAG, "clearTaskWhenFinishOrCancel: remove a Gift task ");
                giftCount--;
                try {
                    container.removeView(task.view);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.i(TAG, "clearTaskWhenFinishOrCancel: clear a Gift Task Normal");

                // Freeing one slot starts the head of the cache. addAnimation starts it directly,
                // because the count is now below MAX_RUNNING.
                if (giftCount < MAX_RUNNING) {
                    if (giftCache.size() > 0) {
                        addAnimation(giftCache.remove(0));
                    }
                }
            } else {
                if (destroyed) {
                    return;
                }
                otherTasks.remove(task);
                Log.i(TAG, "clearTaskWhenFinishOrCancel: remove a Other task ");
                otherCount--;
                try {
                    container.removeView(task.view);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.i(TAG, "clearTaskWhenFinishOrCancel: clear a Other Task Normal");
                if (otherCount < MAX_RUNNING) {
                    if (otherCache.size() > 0) {
                        addAnimation(otherCache.remove(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加动画
    public void addAnimation(final AnimationTask task) {
        if (task == null || task.view == null || task.animator == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        try {
            // A cached task returns here without a listener. It gets one when
            // clearTaskWhenFinishOrCancel passes it back in.
            if (addTaskIntoCacheIfNeed(task)) {
                // ignore
                return;
            }

            //监听动画具体状态
            task.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    clearTaskWhenFinishOrCancel(task);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    clearTaskWhenFinishOrCancel(task);
                }
            });
            try {
                container.addView(task.view);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            if (task.isGiftTask()) {
                giftTasks.add(task);
                task.animator.start();
                giftCount++;
                Log.i(TAG, "addAnimation: normal start a Task");
            } else {
                otherTasks.add(task);
                task.animator.start();
                otherCount++;
                Log.i(TAG, "addAnimation: other start a Task");
            }

        } catch (Exception e) {
            // Any other failure undoes whatever part of the start had already happened, through
            // removeTaskSafely.
            e.printStackTrace();
            removeTaskSafely(task);
        }
    }

    //AnimationTask
    public static class AnimationTask {
        /**
         * The view is added to the container while the animator runs. Both must be non-null, or
         * addAnimation ignores the task.
         */
        public View view;
        public Animator animator;
        public boolean cancelable = false;
        /**
         * Defaults to TASK_GIFT. Every other value, including TASK_PRAISE, TASK_REBATE and null,
         * puts the task in the other pool.
         */
        private String type = TASK_GIFT;
        public List<FrameAnimation> actions = new ArrayList<>();

        public void setType(String type) {
            this.type = type;
        }

        public boolean isGiftTask() {
            return TextUtils.equals(type, TASK_GIFT);
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void addAction(FrameAnimation action) {
            actions.add(action);
        }

        public void addActions(FrameAnimation... actions) {
            this.actions.addAll(Arrays.asList(actions));
        }

        public void addActionList(List<FrameAnimation> actionList) {
            actions.addAll(actionList);
        }

        /**
         * Stops and releases every frame animation and then clears the list, so a second call does
         * nothing. It runs on finish, cancel, a failed start and destroy.
         */
        public void runActions() {
            for (FrameAnimation action : actions) {
                action.stop();
                action.release();
            }
            actions.clear();
        }

        /**
         * Only a running animator is cancelled. Cancelling fires the listener that addAnimation
         * attached.
         */
        public void cancelAnimator() {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    //移除动画
    private void removeTaskSafely(AnimationTask task) {
        // Undoes a partial start. A count drops only for a list that actually holds the task, and
        // the view is removed only if it has a parent.
        if (task != null) {
            try {
                task.runActions();
                if (giftTasks.contains(task)) {
                    giftTasks.remove(task);
                    giftCount--;
                }
                if (otherTasks.contains(task)) {
                    otherTasks.remove(task);
                    otherCount--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (task.view != null && task.view.getParent() != null) {
                    container.removeView(task.view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //当界面因为某些原因调用onDestroy方法会触发
    public void onDestroy() {
        destroyed = true;

        for (AnimationTask task : giftTasks) {
            task.cancelAnimator();
            task.runActions();
        }
        // Cached tasks never started, so they only need their frame actions released.
        for (AnimationTask task : giftCache) {
            task.runActions();
        }

        for (AnimationTask task : otherTasks) {
            task.cancelAnimator();
            task.runActions();
        }
        for (AnimationTask task : otherCache) {
            task.runActions();
        }

        otherCount = 0;
        giftCount = 0;

        giftTasks.clear();
        // The lists are nulled here. addAnimation and the end/cancel callback check destroyed
        // first so that they never reach them.
        giftTasks = null;

        giftCache.clear();
        giftCache = null;

        otherTasks.clear();
        otherTasks = null;

        otherCache.clear();
        otherCache = null;

        Log.i(TAG, "onDestroy: clear all task");
        //Garbage Collector
        System.gc();

    }
}
