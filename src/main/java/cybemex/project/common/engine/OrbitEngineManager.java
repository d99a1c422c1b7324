/*
 * Holds at most one RoomEngineCallback, created as an OrbitRtcClient. When a client already
 * exists, start calls onStateChangedThen(false, ...) on it and builds the new client only inside
 * the continuation it passes. shutDown makes the same call and clears the field at once. The
 * record and speaker methods forward to the current client and do nothing when there is none.
 */
package cybemex.project.common.engine;

import android.content.Context;

import cn.sytarex.sdk.model.User;

import cybemex.project.common.model.EnterRoomResult;

/**
 * 逻辑外壳
 */


public enum OrbitEngineManager {

    INSTANCE;

    private RoomEngineCallback mOrbitEngine = null;

    public void start(Context context, String userId, EnterRoomResult.RoomServerMessage message, User user, boolean video) {
        if (mOrbitEngine != null) {
            // The field is replaced only when the continuation runs, so calls made before then
            // still reach the old client.
            mOrbitEngine.onStateChangedThen(false, () -> createAndStart(context, userId, message, user, video));
        } else {
            createAndStart(context, userId, message, user, video);
        }
    }

    public void start(Context context, String userId, EnterRoomResult.RoomServerMessage message, User user) {
        start(context, userId, message, user, false);
    }

    /**
     * onStateChanged(video) is called before onRoomMessage on the new client.
     */
    private void createAndStart(Context context, String userId, EnterRoomResult.RoomServerMessage message, User user, boolean video) {
        mOrbitEngine = new OrbitRtcClient(context);
        mOrbitEngine.onStateChanged(video);
        mOrbitEngine.onRoomMessage(userId, message, user);
    }

    public void closeRecord() {
        if (mOrbitEngine != null) {
            mOrbitEngine.onRoomLeft();
        }
    }

    public void openRecord() {
        if (mOrbitEngine != null) {
            mOrbitEngine.onRoomReset();
        }
    }

    public void openSpeaker() {
        if (mOrbitEngine != null) {
            mOrbitEngine.onRoomRetry();
        }
    }

    public void closeSpeaker() {
        if (mOrbitEngine != null) {
            mOrbitEngine.onRoomClosed();
        }
    }

    public void shutDown() {
        shutDown(null);
    }

    public void shutDown(Runnable runnable) {
        if (mOrbitEngine != null) {
            // The field is cleared immediately, so a later start creates a client directly without
            // waiting; with no client, the runnable runs at once.
            mOrbitEngine.onStateChangedThen(false, runnable);
            mOrbitEngine = null;
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
