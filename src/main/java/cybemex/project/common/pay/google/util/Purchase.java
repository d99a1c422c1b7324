/*
 * Holds one purchase as passed to the constructor; its eight described fields are set only there
 * and read through the getters, so the only state that changes afterwards is the consumed flag.
 */
package cybemex.project.common.pay.google.util;

/**
 * A Google Play purchase, as the billing service describes it (purchaseState 0 = purchased).
 */
public class Purchase {

    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;
    private String purchaseToken;
    private String purchaseData;
    private String signature;
    /**
     * Starts false and only consume sets it; nothing clears it, so once consumed the object stays
     * consumed.
     */
    private boolean consumed;

    /**
     * Arguments are stored as given, with no checks, so any of the strings may be null.
     */
    public Purchase(String orderId, String packageName, String productId, long purchaseTime, int purchaseState,
                    String purchaseToken, String purchaseData, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getProductId() { return productId; }
    public long getPurchaseTime() { return purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getPurchaseData() { return purchaseData; }
    public String getSignature() { return signature; }

    /** Marks the purchase as used up (after the backend credited it). */
    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public String toString() {
        // Leaves out the token, data and signature, so only the order id, product id and state
        // reach logs such as BillingHelper's consumeAsync line.
        return "Purchase{orderId=" + orderId + ", productId=" + productId + ", state=" + purchaseState + "}";
    }
}
