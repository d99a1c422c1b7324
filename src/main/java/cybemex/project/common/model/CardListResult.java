package cybemex.project.common.model;

import java.util.Map;

/**
 * Answer of /wealth/unusedCards: the cards the user holds, by card type.
 */
public class CardListResult {
    public Map<String, CardListResultItem> cards;

    public static class CardListResultItem {
        public int count;
    }
}
