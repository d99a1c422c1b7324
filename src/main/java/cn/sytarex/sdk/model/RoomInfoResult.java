/*
 * Response wrapper whose data payload is a MeetingRoomInfo record.
 */
package cn.sytarex.sdk.model;

public class RoomInfoResult extends ResponseResult {
    public MeetingRoomInfo data;
}
