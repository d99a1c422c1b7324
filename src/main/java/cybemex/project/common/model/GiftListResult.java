/*
 * Lists gift items, each with a type, a popularity number and a list of prices given as a count
 * and a type.
 */
package cybemex.project.common.model;

import java.util.ArrayList;

public class GiftListResult {
    public ArrayList<GiftListItem> prices;

    public static class GiftItemPrice {
        public int count;
        public String type;
    }

    public static class GiftListItem {
        public ArrayList<GiftItemPrice> price;
        public int popular;
        public String type;
    }
}
