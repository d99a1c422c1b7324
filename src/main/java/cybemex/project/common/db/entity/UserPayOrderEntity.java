/*
 * A plain data holder with a no-arg constructor and an all-field constructor, of the kind greenDAO
 * uses; each field has only a getter and a setter. UserPayOrderDaoHelper finds rows by userId
 * together with orderId or purchaseToken. So these three fields are the row's lookup keys, while
 * the remaining fields are carried as stored.
 */
package cybemex.project.common.db.entity;

/**
 * A Google Play purchase kept until the backend has confirmed it (table USER_PAY_ORDER_ENTITY,
 * see UserPayOrderEntityDao). otherData1 counts report attempts, otherData2 holds the user's
 * token at purchase time; orderState is -1 while unconfirmed.
 */
public class UserPayOrderEntity {

    /**
     * The row key. It stays null until insert, when the database assigns it.
     */
    private Long id;
    private String userId;
    /**
     * deleteData matches its key against either this field or purchaseToken, so either one
     * identifies the order for removal.
     */
    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private String purchaseToken;
    private String purchaseData;
    private String signature;
    /**
     * A String, so the report count is kept as text, for example "2". updateDataOtherData replaces
     * the whole value.
     */
    private String otherData1;
    private String otherData2;
    /**
     * A primitive int, so the no-arg constructor leaves it at 0, not -1. An unconfirmed order
     * built that way needs setOrderState(-1).
     */
    private int orderState;

    public UserPayOrderEntity() {
    }

    /**
     * Arguments come in field order, from id through orderState.
     */
    public UserPayOrderEntity(Long id, String userId, String orderId, String packageName, String productId,
                              long purchaseTime, String purchaseToken, String purchaseData, String signature,
                              String otherData1, String otherData2, int orderState) {
        this.id = id;
        this.userId = userId;
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.otherData1 = otherData1;
        this.otherData2 = otherData2;
        this.orderState = orderState;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public long getPurchaseTime() { return purchaseTime; }
    public void setPurchaseTime(long purchaseTime) { this.purchaseTime = purchaseTime; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public String getPurchaseData() { return purchaseData; }
    public void setPurchaseData(String purchaseData) { this.purchaseData = purchaseData; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getOtherData1() { return otherData1; }
    public void setOtherData1(String otherData1) { this.otherData1 = otherData1; }
    public String getOtherData2() { return otherData2; }
    public void setOtherData2(String otherData2) { this.otherData2 = otherData2; }
    public int getOrderState() { return orderState; }
    public void setOrderState(int orderState) { this.orderState = orderState; }
}
