/*
 * Carries the two seat numbers sent in an exchange request by WereWolfRoomHelper.requestExchange.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

import java.util.List;

public class WereWolfExchangeResult implements Keepable {
    public List<Integer> positions;//要交换的玩家序号
}
