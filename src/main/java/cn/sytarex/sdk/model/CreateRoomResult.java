package cn.sytarex.sdk.model;

/**
 * Room creation returns the same ConferenceInfo shape as a conference lookup.
 */
public class CreateRoomResult extends ResponseResult {
    public ConferenceInfo data;
}
