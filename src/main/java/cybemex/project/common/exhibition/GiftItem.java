/*
 * Interface through which the gift grid reads a gift: display fields, price type, count and
 * popularity, plus setters. GiftGridAdapter's holder calls useOne each time it decrements a card
 * count.
 */
package cybemex.project.common.exhibition;

/**
 * 礼物显示控件的接口
 */

public interface GiftItem {
    String getName();

    String getPriceType();

    String getImage();

    void setImage(String image);

    int getPrice();

    int getCount();

    void setCount(int count);

    int getPopularity();

    void setType(String type);

    String getType();

    void setSender(GiftSender sender);

    String getDiscount();

    int getSortIndex();

    void useOne();
}
