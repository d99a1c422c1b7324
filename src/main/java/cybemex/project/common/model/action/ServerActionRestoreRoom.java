package cybemex.project.common.model.action;

import cybemex.project.common.model.EnterRoomResult;

/**
 * The server's "restore_room" action: the room's whole state, to replace what the client holds.
 */
public class ServerActionRestoreRoom {
    public EnterRoomResult.EnterRoomMessage room_info;
}
