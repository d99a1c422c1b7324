/*
 * Provides a RoomListener whose callbacks do nothing except, in some of them, write a fixed debug
 * log line. The class is public and not final, so a subclass can override just the callbacks it
 * needs and inherit the rest as no-ops.
 */
package cybemex.project.common.engine.room;

import cn.sytarex.connect.model.ConnectMessage;
import cn.sytarex.connect.model.Message;
import cn.sytarex.orbit.manager.OrbitRoomConfig;
import cn.sytarex.orbit.manager.RoomListener;
import cn.sytarex.sdk.model.User;

import com.garteria.Logger;

import java.util.List;

import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

public class SimpleRoomListener implements RoomListener {

    private static final String TAG = "SimpleRoomEvent";

    /**
     * Neither the error code nor the message is logged; only a fixed label is written.
     */
    @Override
    public void onError(int code, String msg) {
        Logger.debug(TAG, "onError: ");
    }

    @Override
    public void onUserUpdate(User user) {
        Logger.debug(TAG, "onRemoteUserDisconnected: ");
    }

    /**
     * Empty callbacks like this one ignore their arguments entirely, so user lists, messages,
     * joins, rendering, mute changes, stats, config and events have no effect unless overridden.
     */
    @Override
    public void onUserList(List<User> users) {

    }

    @Override
    public void onUserShow(User user) {
        Logger.debug(TAG, "onRemoteUserConnected: ");
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onUserHide(User user) {
        Logger.debug(TAG, "onRemoteUserFailed: ");
    }

    @Override
    public void onUserSpeak(User user) {
        Logger.debug(TAG, "onRemoteUserLoading: ");
    }

    /**
     * The status string is discarded; only the fixed label is logged.
     */
    @Override
    public void onRoomStatus(String status) {
        Logger.debug(TAG, "onDisconnectFromRoom: ");
    }


    @Override
    public void onUserJoin(User user) {

    }

    @Override
    public void onUserInfo(String s, Message.UserInfo userInfo) {

    }

    @Override
    public void onUserRender(User user, SurfaceViewRenderer surfaceViewRenderer) {

    }

    @Override
    public void onUserLeave(User user) {
        Logger.debug(TAG, "onUserLeave: ");
    }

    @Override
    public void onConnectMessage(ConnectMessage connectMessage) {

    }

    @Override
    public void onMuteChanged(String s, boolean b, boolean b1) {

    }

    @Override
    public void onRoomConfig(OrbitRoomConfig orbitRoomConfig) {

    }

    @Override
    public void onStats(StatsReport[] statsReports) {

    }

    @Override
    public void onNodeChanged(String s) {

    }

    @Override
    public void onEvent(String s, String s1) {

    }
}
