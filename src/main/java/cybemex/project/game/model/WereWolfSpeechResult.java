/*
 * Public-field record of one speech result: type, position, duration, lefts and a dead flag.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

import java.util.List;

public class WereWolfSpeechResult implements Keepable {

    public String type;

    public int position;

    public int duration;

    public List<Integer> lefts;

    public boolean dead;
}
