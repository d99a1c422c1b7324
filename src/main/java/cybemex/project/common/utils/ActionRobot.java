/*
 * A singleton timeout watchdog. startTimeOutActionCheck stores a RobotAction, listens through
 * RxHelper for an action_Robot event, and posts checker on a main-looper Handler to fire after the
 * given seconds. If the event arrives while checking, the job counts as done and the pending
 * checker is removed; otherwise checker runs the action once. activeActionRobot must run first to
 * create the Handler, and releaseActionRobot drops it again.
 */
package cybemex.project.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garteria.Logger;
import com.garteria.RxHelper;

import cybemex.project.game.data.GameModels;

public enum ActionRobot {
    ROBOT;

    private static final String TAG = "ActionRobot";
    private Handler robotUIHandler = null;
    private RobotAction robotAction = null;
    /**
     * Set only by an event during a check and cleared by each startCheck, so it reflects only the
     * latest check.
     */
    private boolean finishJob = false;
    private boolean isChecking = false;


    //当前是可以确定已经完成这项操作？
    public boolean isFinishJob() {
        return finishJob;
    }

    private void clearChecker() {
        if (robotUIHandler != null) {
            //移除所有检查者
            robotUIHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Without a Handler nothing is posted and isChecking stays false, so neither the timeout nor
     * the event has any effect. A value of 10 posts checker after 10000 ms and replaces any
     * earlier pending checker.
     */
    private void startCheck(int timeOutSeconds) {
        //每次开始前都要重置
        isChecking = false;
        finishJob = false;
        if (robotUIHandler != null) {
            Log.i(TAG, "startCheck: begin check");
            robotUIHandler.removeCallbacks(checker);
            robotUIHandler.postDelayed(checker, timeOutSeconds * 1000);
            isChecking = true;
        }
    }

    //关闭当前的操作任务
    private void closeActionTask() {
        // The Handler is kept, so a new check can start without reactivating the robot.
        clearChecker();
        RxHelper.cancel("action_Robot");
        if (robotAction != null) {
            robotAction = null;
        }
    }

    //关闭当前的操作机器人
    private void closeActionRobot() {
        closeActionTask();
        robotUIHandler = null;
    }

    //激活当前的操作机器人
    private void initActionRobot() {
        robotUIHandler = new Handler(Looper.getMainLooper());
    }

    private void setUpAction(RobotAction robotAction) {
        this.robotAction = robotAction;
    }

    //建立当前的检查通道
    private void setUpActionListener() {
        RxHelper.create("action_Robot", GameModels.EmptyModel.class).setCallback(event -> {
            if (isChecking) {
                //确定任务已经完成，就告诉他不要去做了
                finishJob = true;
                isChecking = false;
                clearChecker();
                RxHelper.cancel("action_Robot");
                Log.i(TAG, "has finish this job,so pass it");
            }
        }).execute();
    }

    /**
     * Runs on the main looper. Clearing isChecking and robotAction makes the action run at most
     * once per check.
     */
    private Runnable checker = () -> {
        Log.i(TAG, "check : isChecking[" + isChecking + "],finishJob[" + finishJob + "]");
        if (isChecking && !finishJob) {
            //判断当前的任务是还未完成，并且没有被中止
            isChecking = false;
            if (robotAction != null) {
                robotAction.doWhat();
                robotAction = null;
            }
        }
    };

    public interface RobotAction {
        void doWhat();
    }

    public static void startTimeOutActionCheck(int second, RobotAction robotAction) {
        Log.i(TAG, "startTimeOutActionCheck: ");
        ROBOT.setUpAction(robotAction);
        ROBOT.setUpActionListener();
        ROBOT.startCheck(second);
    }

    public static void interruptTimeOutActionCheck() {
        ROBOT.closeActionTask();
    }

    public static void releaseActionRobot() {
        ROBOT.closeActionRobot();
    }

    public static void activeActionRobot() {
        ROBOT.initActionRobot();
    }

    public static void doAction() {
        Logger.i(TAG, "do Action done ~~");
        RxHelper.cancel(new GameModels.EmptyModel());
    }

}
