/*
 * Pairs a String-keyed map of user records with a list of gift history entries, each holding a
 * long time, a from string and a type.
 */
package cybemex.project.common.model;

import java.util.HashMap;
import java.util.List;

public class GiftHistoryResult {
    public HashMap<String, GiftHistoryUserDataItem> users;
    public List<GiftHistoryItem> histories;


    public static class GiftHistoryUserDataItem {
        public String id;
        public String name;
        public String image;
    }

    public static class GiftHistoryItem {
        public long time;
        public String from;
        public String type;
    }
}
