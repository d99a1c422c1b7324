/*
 * Holds product ids and payment-type keys. The type strings link PayItemView rows to the switch in
 * PayActivity.createPayHandler.
 */
package cybemex.project.common.pay;

public class PayConstants {

    public static final String testPurchased = "android.test.purchased";
    public static final String testCanceled = "android.test.canceled";
    public static final String diamonds60ProductId = "cn.cybemex.werewolf.60diamonds";
    public static final String payTypeGoogle = "GOOGLE";
    public static final String payTypeWechat = "WECHAT";

}
