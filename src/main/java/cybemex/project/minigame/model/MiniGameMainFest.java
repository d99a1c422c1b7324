/*
 * Maps string keys to entries that hold a file name and that file's MD5 string.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

import java.util.HashMap;

public class MiniGameMainFest implements Keepable {

    public HashMap<String, MiniGameMainFestItem> itemList;

    public static class MiniGameMainFestItem implements Keepable {

        public String fileMD5;
        public String fileName;
    }
}
