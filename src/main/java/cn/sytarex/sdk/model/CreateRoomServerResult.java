/*
 * Pairs an audio server lookup result with a room creation result in one response object.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class CreateRoomServerResult extends ResponseResult implements Serializable {
    public GetAudioServerResult serverResult;
    public CreateRoomResult createRoomResult;
}
