/*
 * Callbacks for a room's owner: socket ready, room messages with the current user, connection
 * state changes, and room left, reset, closed or retry.
 */
package cybemex.project.common.engine;

import cn.sytarex.sdk.model.User;

import cybemex.project.common.model.EnterRoomResult;

public interface RoomEngineCallback {

    void onSocketReady();

    void onRoomMessage(String msg, EnterRoomResult.RoomServerMessage message, User currentUser);

    void onStateChanged(boolean connected);

    void onStateChangedThen(boolean connected, Runnable runnable);

    void onRoomLeft();

    void onRoomReset();

    void onRoomClosed();

    void onRoomRetry();

}
