/*
 * Join-room message: a fixed type of join_room plus a ServerGet data object.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

import cybemex.project.common.model.ServerGet;

public class GlobalSocketJoinRoom implements Keepable {

    public String type = "join_room";

    public ServerGet data;

}
