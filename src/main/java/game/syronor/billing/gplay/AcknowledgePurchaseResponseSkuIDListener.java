/*
 * Lets a caller tie a sku to an acknowledge request. The billing library's callback gives only the
 * BillingResult, so the one-argument method forwards it to the abstract two-argument method
 * together with the stored sku.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/** An acknowledge listener that hands on the sku it was made for. */
public abstract class AcknowledgePurchaseResponseSkuIDListener implements AcknowledgePurchaseResponseListener {
    private final String sku;

    public AcknowledgePurchaseResponseSkuIDListener(String sku) {
        this.sku = sku;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        onAcknowledgePurchaseResponse(billingResult, sku);
    }

    public abstract void onAcknowledgePurchaseResponse(BillingResult billingResult, String SkuId);
}
