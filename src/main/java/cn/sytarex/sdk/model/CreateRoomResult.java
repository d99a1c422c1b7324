/*
 * Response wrapper whose data payload is the created room's ConferenceInfo.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class CreateRoomResult extends ResponseResult implements Serializable {
    public ConferenceInfo data;
}
