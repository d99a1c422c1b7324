package cybemex.project.common.exhibition.gift.model;

import java.util.List;

/**
 * One gift of the catalogue: its type, name, images (a remote one, and the name of one packed in
 * the app), prices, the popularity it gives, the rebate text, status (1: on sale) and the animation
 * it plays when sent.
 */
public class GiftManifestItem {
    public String gift_type;
    private String name;
    public String image;
    public String localImage;
    public int status;
    public List<GiftPrice> price;
    public int popular;
    public String rebateMsg;
    public CustomGiftAnim animate;

    public String getName() {
        return name;
    }

    /** A price: so many (count) of a currency (type). */
    public static class GiftPrice {
        public String type;
        public int count;
    }
}
