/*
 * Wraps one gift entry in the exhibition GiftItem contract. It has a fixed "GIFT" type, uses the
 * gift type as the image key, and keeps a single price type and amount. Several interface setters
 * write into fields whose getters carry other names. setSender passes a send request outward
 * according to where it came from.
 */
package cybemex.project.common.exhibition.gift;

import android.text.TextUtils;

import com.garteria.RxHelper;

import cybemex.project.common.exhibition.GiftSender;

/**
 * The implemented interface has the same simple name, so it is written with its full package to
 * tell the two apart.
 */
public class GiftItem implements cybemex.project.common.exhibition.GiftItem {

    private String giftType;
    private String priceType;
    private String name;
    private int price = 0;
    private int popular = 0;
    private String extraInfo = "";
    private String rebateMsg = "";

    public GiftItem(String giftType, String priceType, int price) {
        this.giftType = giftType;
        this.priceType = priceType;
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return "GIFT";
    }

    @Override
    public String getImage() {
        return giftType;
    }

    public String getGiftType() {
        return giftType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public int getSortIndex() {
        return -1;
    }

    @Override
    public String getName() {
        return name;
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
    public void setSender(GiftSender sender) {
        // 将礼物发送数据发送给外面
        // 外层处理
        if (TextUtils.equals(sender.getGiftId(), "FROM_GAME")) {
            // sender must be non-null. Its gift id picks which GiftViewPairs wrapper is built and
            // passed to RxHelper.cancel. An id matching none of the four strings sends nothing.
            RxHelper.cancel(new GiftViewPairs.ViewPairFourth(this, sender));
        } else if (TextUtils.equals(sender.getGiftId(), "FROM_CHAT")) {
            RxHelper.cancel(new GiftViewPairs.ViewPairThird(this, sender));
        } else if (TextUtils.equals(sender.getGiftId(), "FROM_MAIN_PAGE")) {
            RxHelper.cancel(new GiftViewPairs.ViewPairSecond(this, sender));
        } else if (TextUtils.equals(sender.getGiftId(), "FROM_OUT_SIDER")) {
            RxHelper.cancel(new GiftViewPairs.ViewPairFirst(this, sender));
        }
    }


    @Override
    public int getCount() {
        return -1;
    }


    @Override
    public void setType(String itemType) {
        // The value given as itemType is what getExtraInfo later returns.
        this.extraInfo = itemType;
    }


    @Override
    public void setCount(int count) {
        // QueryGiftList passes the manifest popularity here, and getPopularity returns it.
        this.popular = count;
    }


    @Override
    public int getPopularity() {
        return this.popular;
    }

    @Override
    public String getDiscount() {
        return this.rebateMsg;
    }

    @Override
    public void setImage(String imgId) {
        // QueryGiftList passes the manifest rebate message here, and getDiscount returns it.
        this.rebateMsg = imgId;
    }

    @Override
    public void useOne() {

    }
}
