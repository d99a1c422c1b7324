/*
 * Survivor data parsed from a JSON extra. WereWolfRoomHelper accepts it only when alives is
 * non-empty.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

import java.util.List;

//狼人杀剩余玩家的model
public class WereWolfGameSurvivorsInfo implements Keepable {
    public List<Integer> alives;
    public int duration;

}
