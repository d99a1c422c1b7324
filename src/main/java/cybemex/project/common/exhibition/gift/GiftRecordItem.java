/*
 * Pairs a record type with a count and turns the count into localized text, showing a capped
 * string once the count reaches MAX_NUMBER.
 */
package cybemex.project.common.exhibition.gift;

import com.R;

import cybemex.project.common.utils.MessageUtils;

public class GiftRecordItem {

    private String type;
    private int count;
    private static final int MAX_NUMBER = 999;

    public GiftRecordItem(String type) {
        this.type = type;
        init();
    }

    public GiftRecordItem(String type, int count) {
        this.type = type;
        this.count = count;
        init();
    }

    private void init() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountText() {
        // Counts below 999, including 0 or negatives, are formatted into the number string. For
        // example, 998 is inserted as "998", while 999 and above use the separate max string.
        return count < MAX_NUMBER ?
                MessageUtils.getString(R.string.gifts_record_item_number_string, Integer.toString(count))
                : MessageUtils.getString(R.string.gifts_record_item_number_max_string);
    }

    public void setCount(int count) {
        this.count = count;
    }
}
