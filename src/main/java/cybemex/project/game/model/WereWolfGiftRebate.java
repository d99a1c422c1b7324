/*
 * Public-field holder for a gift rebate: an int value plus peer and type strings.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

public class WereWolfGiftRebate implements Keepable {
    public int value;
    public String peer;
    public String type;

}
