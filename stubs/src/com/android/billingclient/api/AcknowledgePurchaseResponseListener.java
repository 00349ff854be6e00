/* Stand-in for Google Play Billing (com.android.billingclient:billing): only the members this project calls. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
