/*
 * A card held by the user, presented as a GiftItem. The card type string doubles as the image key,
 * and the display name and icon resource are looked up once from CardHelper in the constructor.
 * Count comes from the server and only useOne changes it afterwards. setSender routes the card to
 * a source-specific CardEvents event chosen by the sender's gift id.
 */
package cybemex.project.common.exhibition.card;

import android.text.TextUtils;

import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;

import cybemex.project.common.exhibition.GiftItem;
import cybemex.project.common.exhibition.GiftSender;

public class GameCard implements GiftItem {

    private String cardType;
    private String cardName;
    private String priceType;
    private int price;
    private int count;
    /**
     * Icon drawable id, or -1 for unknown types; also served as the sort index.
     */
    private int iconRes = 0;
    private String tag = "";

    /**
     * Pixel sizes computed from dp once, when the class loads.
     */
    public static final int CARD_WIDTH = ScreenUtils.dpToPx(40);
    public static final int CARD_HEIGHT = ScreenUtils.dpToPx(56);

    public GameCard(String cardType, String priceType, int price) {
        this(cardType, priceType, price, 0);
    }

    /**
     * Name and icon are fixed here from the type; a null type throws in CardHelper's switch.
     */
    public GameCard(String cardType, String priceType, int price, int count) {
        this.cardType = cardType;
        this.priceType = priceType;
        this.price = price;
        this.cardName = CardHelper.getCardName(this.cardType);
        this.iconRes = CardHelper.getCardIconRes(this.cardType);
        this.count = count;
    }

    @Override
    public void useOne() {
        count--;
    }

    @Override
    public String getType() {
        return "CARD";
    }

    @Override
    public String getImage() {
        return cardType;
    }

    /**
     * Ignored; the image key is always the card type.
     */
    @Override
    public void setImage(String image) {

    }

    @Override
    public String getName() {
        return cardName;
    }


    @Override
    public String getPriceType() {
        return priceType;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public int getSortIndex() {
        return iconRes;
    }

    @Override
    public int getPopularity() {
        return 0;
    }

    @Override
    public void setSender(GiftSender sender) {
        if (TextUtils.equals(sender.getGiftId(), "FROM_GAME")) {
            RxHelper.cancel(new CardEvents.GameCardEvent(this, sender));
        } else if (TextUtils.equals(sender.getGiftId(), "FROM_CHAT")) {
            RxHelper.cancel(new CardEvents.ChatCardEvent(this, sender));
        } else if (TextUtils.equals(sender.getGiftId(), "FROM_MAIN_PAGE")) {
            RxHelper.cancel(new CardEvents.MainPageCardEvent(this, sender));
        } else if (TextUtils.equals(sender.getGiftId(), "FROM_OUT_SIDER")) {
            RxHelper.cancel(new CardEvents.OutsiderCardEvent(this, sender));
        }
    }

    @Override
    public String getDiscount() {
        return "";
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public void setType(String type) {
        this.tag = type;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "Card{" +
                "mCardType='" + cardType + '\'' +
                ", mCardName='" + cardName + '\'' +
                ", mCardPriceType='" + priceType + '\'' +
                ", mCardPrice=" + price +
                ", mCardCount=" + count +
                '}';
    }
}
