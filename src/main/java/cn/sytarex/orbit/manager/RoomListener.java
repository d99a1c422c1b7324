package cn.sytarex.orbit.manager;

import cn.sytarex.connect.model.ConnectMessage;
import cn.sytarex.connect.model.Message;
import cn.sytarex.sdk.model.User;

import java.util.List;

import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * Callbacks from a room to the application. Because it extends OrbitEventListener, it also
 * receives named events through onEvent. Some callbacks identify a participant by User, others by
 * stream id.
 */
public interface RoomListener extends OrbitEventListener {
    /**
     * The errorType values are not defined in this interface.
     */
    void onError(int errorType, String msg);

    void onConnectMessage(ConnectMessage message);

    void onRoomConfig(OrbitRoomConfig config);

    void onUserJoin(User user);

    void onUserLeave(User user);

    /**
     * Delivers the renderer bound to the given user's video.
     */
    void onUserRender(User user, SurfaceViewRenderer renderer);

    void onMessage(String message);

    /**
     * 当用户的相关资料发生变化时
     */
    void onUserInfo(String streamId, Message.UserInfo uinfo);

    /**
     * 当用户的音视频静音状态发生变化时
     *
     * @param isMuteVideo true为静音，false为解除静音
     * @param isMuteAudio true为静音，false为解除静音
     */
    void onMuteChanged(String streamId, boolean isMuteVideo, boolean isMuteAudio);

    /**
     * 当房间内的用户数据发生变化时，会列出房间内的所有用户
     */
    void onUserList(List<User> users);

    void onStats(StatsReport[] reports);

    void onNodeChanged(String nodeName);

    void onRoomStatus(String message);

    void onUserUpdate(User user);

    void onUserShow(User user);

    void onUserHide(User user);

    /**
     * Called with the user who is speaking.
     */
    void onUserSpeak(User user);
}
