/*
 * Pairs an audio server lookup result with a custom room creation result in one object.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class CustomCreateRoomServerResult extends ResponseResult implements Serializable {
    public GetAudioServerResult serverResult;
    public CustomCreateRoomResult createRoomResult;
}
