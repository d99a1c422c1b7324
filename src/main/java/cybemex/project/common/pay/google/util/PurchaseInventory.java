package cybemex.project.common.pay.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns and has not consumed yet, by product id.
 */
public class PurchaseInventory {

    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
