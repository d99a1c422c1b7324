/*
 * Holds one exchange round as public fields. last_exchanged starts as an empty list, and alives
 * stays null until it is assigned.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

import java.util.ArrayList;
import java.util.List;

public class WereWolfExchange implements Keepable {
    public int duration;
    public int magician_position;
    public List<Integer> alives;
    public List<Integer> last_exchanged = new ArrayList<>(0);
}
