/*
 * Describes a room: room info and user list, this client's own User and the peer's, a role, a
 * connector id and an SDP offer, plus a result code and message. isValidRoom treats code "0" as
 * success. Because code starts as "0", an object whose code is never replaced counts as valid.
 * isNeedAnswer is true only for role "answer"; "offer" or null gives false.
 */
package cn.sytarex.connect.model;

import android.text.TextUtils;

import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;

import java.util.List;

public class RtcRoom {
    public static final String ROLE_OFFER = "offer";
    public static final String ROLE_ANSWER = "answer";

    private String action;
    public RoomInfo roomInfo;
    private List<User> userList;
    private User self;
    private User toUserInfo;
    private String role;
    private int connectorId;
    private String sdpOffer;
    private String code = "0";
    private String message;

    public int getConnectorId() {
        return connectorId;
    }

    public User getSelf() {
        return self;
    }

    public User getToUserInfo() {
        return toUserInfo;
    }

    public List<User> getUserList() {
        return userList;
    }

    public String getSdpOffer() {
        return sdpOffer;
    }

    public String getRole() {
        return role;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }

    /**
     * TextUtils.equals is null-safe, so a null code gives false rather than an exception.
     */
    public boolean isValidRoom() {
        return TextUtils.equals(code, "0");
    }

    public boolean isNeedAnswer() {
        return TextUtils.equals(role, ROLE_ANSWER);
    }

    /**
     * Prints every field, including the full SDP offer text.
     */
    @Override
    public String toString() {
        return "RtcRoom{" +
                "action='" + action + '\'' +
                ", roomInfo=" + roomInfo +
                ", userList=" + userList +
                ", self=" + self +
                ", toUserInfo=" + toUserInfo +
                ", role='" + role + '\'' +
                ", connectorId=" + connectorId +
                ", sdpOffer='" + sdpOffer + '\'' +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
