/*
 * Supplies fixed sample data for exhibition screens: a list of gift records and a catalogue of
 * gifts. Both methods are static, keep no state and build a new ArrayList on every call, so a
 * caller may change the returned list without affecting later calls.
 */
package cybemex.project.common.utils;

import java.util.ArrayList;
import java.util.List;


import cybemex.project.common.exhibition.GiftRecordItem;
import cybemex.project.common.exhibition.gift.GiftItem;

public class TestUtils {

    /**
     * Returns nine records that share one id, one image address and the gift name flower_1. Each
     * timestamp is read separately with System.currentTimeMillis, so the records can differ only
     * by a few milliseconds.
     */
    public static List<GiftRecordItem> getTestExhibitionsPresentRecords() {
        List<GiftRecordItem> list = new ArrayList<>();
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        list.add(new GiftRecordItem("1727","http://img1.mydrivers.com/img/20170703/S9457a97e-7387-4532-aac8-284de5935553.jpg","flower_1",System.currentTimeMillis()));
        return list;
    }


    /**
     * The declared element type is the GiftItem in the exhibition package, while the objects added
     * are the exhibition.gift GiftItem imported above. That class must therefore be assignable to
     * the declared type for this method to compile.
     */
    public static List<cybemex.project.common.exhibition.GiftItem> getTestGift() {
        List<cybemex.project.common.exhibition.GiftItem> listGift = new ArrayList<>();

        // The first nine gifts pass "gold" and 4, the next three pass "dim" and 4, and the last
        // seven pass "dim" and 12. What these two values mean is decided by the GiftItem
        // constructor.
        GiftItem giftItem1 = new GiftItem("flower_1", "gold", 4);
        GiftItem giftItem2 = new GiftItem("kiss", "gold", 4);
        GiftItem giftItem3 = new GiftItem("flower_3", "gold", 4);
        GiftItem giftItem4 = new GiftItem("flower_99", "gold", 4);
        GiftItem giftItem5 = new GiftItem("cabbage", "gold", 4);
        GiftItem giftItem6 = new GiftItem("egg", "gold", 4);
        GiftItem giftItem7 = new GiftItem("clap", "gold", 4);
        GiftItem giftItem8 = new GiftItem("chocolate", "gold", 4);
        GiftItem giftItem9 = new GiftItem("cake", "gold", 4);
        GiftItem giftItem10 = new GiftItem("wedding_dress", "dim", 4);
        GiftItem giftItem11 = new GiftItem("lollipop", "dim", 4);
        GiftItem giftItem12 = new GiftItem("ship", "dim", 4);
        GiftItem giftItem13 = new GiftItem("tidy", "dim", 12);
        GiftItem giftItem14 = new GiftItem("heart", "dim", 12);
        GiftItem giftItem15 = new GiftItem("dim_ring", "dim", 12);
        GiftItem giftItem16 = new GiftItem("crown", "dim", 12);
        GiftItem giftItem17 = new GiftItem("ferrari", "dim", 12);
        GiftItem giftItem18 = new GiftItem("airplane", "dim", 12);
        GiftItem giftItem19 = new GiftItem("rocket", "dim", 12);

        // Gifts are added in the order they are declared, so index 0 holds flower_1 and index 18
        // holds rocket, 19 entries in all.
        listGift.add(giftItem1);
        listGift.add(giftItem2);
        listGift.add(giftItem3);
        listGift.add(giftItem4);
        listGift.add(giftItem5);
        listGift.add(giftItem6);
        listGift.add(giftItem7);
        listGift.add(giftItem8);
        listGift.add(giftItem9);
        listGift.add(giftItem10);
        listGift.add(giftItem11);
        listGift.add(giftItem12);
        listGift.add(giftItem13);
        listGift.add(giftItem14);
        listGift.add(giftItem15);
        listGift.add(giftItem16);
        listGift.add(giftItem17);
        listGift.add(giftItem18);
        listGift.add(giftItem19);

        return listGift;
    }
}
