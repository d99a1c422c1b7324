package cybemex.project.common.model;

import java.util.List;

/**
 * The server's answer to a reported Google Play purchase: one entry per purchase, with the result
 * of its processing (op_result, GooglePayErrors.PAY_SUCCESS when accepted).
 */
public class PurchaseResult {
    public List<PurchaseResultItem> purchase;

    public static class PurchaseResultItem {
        private int op_result;

        public int getOp_result() {
            return op_result;
        }
    }
}
