/*
 * Compares two location keys by whether each contains "screen": -1 if either is null or empty, 1
 * if exactly one contains it, 0 otherwise.
 */
package cybemex.project.common.exhibition.gift;

import android.text.TextUtils;

public class GiftLocationUtils {

    public static int compareScreenRelation(String originLocation, String newLocation) {

        if (TextUtils.isEmpty(originLocation) || TextUtils.isEmpty(newLocation)) {
            return -1;
        }

        if (
                originLocation.contains("screen") != newLocation.contains("screen")
        ) {
            return 1;
        } else {
            return 0;
        }
    }
}
