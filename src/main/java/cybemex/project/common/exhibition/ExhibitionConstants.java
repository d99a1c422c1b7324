/*
 * Shared constants for the exhibition package: gift ids, price-type tags, role and card names,
 * action strings, intent extra keys, source tags and gift-type tags. Other classes compare against
 * these values with string equality, so changing a value changes what they match. For example,
 * GiftPriceTypes tests a price type against PRICE_TYPE_GOLD and PRICE_TYPE_DIM, and
 * GiftGridAdapter tests a gift type against GIFT_TYPE_CARD.
 */
package cybemex.project.common.exhibition;

/**
 * 礼物常量
 */

public class ExhibitionConstants {

    public static final String GIFT_FLOWER_1 = "flower_1";
    public static final String GIFT_FLOWER_3 = "flower_3";
    public static final String GIFT_FLOWER_99 = "flower_99";
    public static final String GIFT_CABBAGE = "cabbage";
    public static final String GIFT_EGG = "egg";
    public static final String GIFT_CLAP = "clap";
    public static final String GIFT_CHOCOLATE = "chocolate";
    public static final String GIFT_HEART = "heart";
    public static final String GIFT_LOLLIPOP = "lollipop";
    public static final String GIFT_KISS = "kiss";
    public static final String GIFT_DIM_RING = "dim_ring";
    public static final String GIFT_TIDY = "tidy";
    public static final String GIFT_WEDDING_DRESS = "wedding_dress";
    public static final String GIFT_CROWN = "crown";

    public static final String GIFT_FERRARI = "ferrari";
    public static final String GIFT_CAKE = "cake";
    public static final String GIFT_SHIP = "ship";
    public static final String GIFT_AIRPLANE = "airplane";
    public static final String GIFT_ROCKET = "rocket";

    public static final String GIFT_GOLDEN_MICROPHONE = "golden_microphone";
    public static final String GIFT_PERFUME = "perfume";
    public static final String GIFT_WEAK_SAUCE = "weak_sauce";

    /**
     * Price-type tags read by GiftPriceTypes.isCoin and isDiamond. Any other value,
     * PRICE_TYPE_NONE included, matches neither, so GiftGridAdapter sets no price icon or colour
     * for it.
     */
    public static final String PRICE_TYPE_GOLD = "gold";
    public static final String PRICE_TYPE_DIM = "dim";
    public static final String PRICE_TYPE_NONE = "PRICE_TYPE_NONE";
    /**
     * Two distinct int markers, -1 and 0, so a caller can tell an invalid value from a default
     * one.
     */
    public static final int INVALID_VALUE = -1;
    public static final int DEFAULT_VALUE = 0;
    public static final String EXTRA_APPEND_TIME = "append_time";

    public static final String ACTION_CHECK = "check";
    public static final String ROLE_SEER = "seer";
    public static final String ROLE_HUNTER = "hunter";
    public static final String ROLE_PEOPLE = "people";
    public static final String ROLE_WITCH = "witch";
    public static final String ROLE_WEREWOLF = "werewolf";
    public static final String ROLE_CUPID = "cupid";
    public static final String ROLE_GUARD = "guard";
    public static final String ROLE_WEREWOLF_KING = "werewolf_king";

    /**
     * Card names are upper-case strings while the gift ids above are lower-case, so no card name
     * compares equal to a gift id.
     */
    public static final String CARD_ALL = "ALL_CARD";
    public static final String CARD_MOVE = "MOVE_CARD";
    public static final String CARD_REDUCTION = "REDUCTION_CARD";

    public static final String ACTION_SHOW_GIFT = "ACTION_SHOW_GIFT";

    public static final String ACTION_LOAD_FB_AD = "LOAD_FB_AD";

    /**
     * Intent extra keys; the sending and receiving side must use the same key string for a value
     * to be found.
     */
    public static final String EXTRA_USER_NAME = "USER_NAME";
    public static final String EXTRA_USER_POSITION = "USER_POSITION";
    public static final String EXTRA_TO_USER_ID = "TO_USER_ID";

    public static final String FROM_CHAT = "FROM_CHAT";
    public static final String FROM_GAME = "FROM_GAME";
    public static final String FROM_TYPE = "FROM_TYPE";

    public static final String FROM_MAIN_PAGE = "FROM_MAIN_PAGE";
    public static final String FROM_OUT_SIDER = "FROM_OUT_SIDER";

    public static final String EXTRA_TO_USER_DATA = "TO_USER_DATA";

    /**
     * Values returned by GiftItem.getType. GiftGridAdapter and GiftPriceTypes.isCard treat
     * GIFT_TYPE_CARD as a card, which shows a remaining count instead of a price.
     */
    public static final String GIFT_TYPE_CARD = "CARD";
    public static final String GIFT_TYPE_GIFT = "GIFT";
}
