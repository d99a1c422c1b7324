/*
 * Null-tolerant checks of a price type or gift type against the constants. TextUtils.equals is
 * true for two nulls and false when only one side is null, so a null type is not coin, diamond or
 * card.
 */
package cybemex.project.common.exhibition;

import android.text.TextUtils;

public class GiftPriceTypes {
    public static boolean isCoin(String priceType) {
        return TextUtils.equals(priceType, ExhibitionConstants.PRICE_TYPE_GOLD);
    }

    public static boolean isDiamond(String priceType) {
        return TextUtils.equals(priceType, ExhibitionConstants.PRICE_TYPE_DIM);
    }

    public static boolean isCard(String type) {
        return TextUtils.equals(type, ExhibitionConstants.GIFT_TYPE_CARD);
    }
}
