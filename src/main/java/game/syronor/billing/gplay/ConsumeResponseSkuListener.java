/*
 * Ties a sku to a consume request. The library's callback, which gives the result and the purchase
 * token, is forwarded to the abstract three-argument method with the stored sku placed between
 * them.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/** A consume listener that hands on the sku it was made for. */
public abstract class ConsumeResponseSkuListener implements ConsumeResponseListener {
    private final String sku;

    public ConsumeResponseSkuListener(String sku) {
        this.sku = sku;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        onConsumeResponse(billingResult, sku, purchaseToken);
    }

    public abstract void onConsumeResponse(BillingResult billingResult, String sku, String outToken);
}
