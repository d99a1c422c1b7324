/*
 * List of MiniGameItem entries under games, null until assigned.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

import java.util.ArrayList;

public class MiniGamesListResult implements Keepable {

    public ArrayList<MiniGameItem> games;

}
