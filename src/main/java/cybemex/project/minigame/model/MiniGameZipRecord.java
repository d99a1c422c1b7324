/*
 * Record of a game package: its game type, two MD5 strings and a file length that starts at 0.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

public class MiniGameZipRecord implements Keepable {

    public String game_type;

    public String zipMd5;

    public String urlMd5;

    public long fileLongth = 0;


}
