/*
 * Connects to Play Billing when the app starts, queries the user's in-app purchases and saves, in
 * its own preferences file, the product IDs of every purchase that is in the purchased state and
 * passes the signature check against the manifest's public key. PLAY_PASS is set to true when at
 * least one product is saved and false otherwise, so getPlayPassUse reflects the last successful
 * query. When setup fails or the query returns, close ends the connection and calls the static
 * callback's onClose. Call setCallback before requestRestoreAppStart.
 */
package game.syronor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import game.syronor.billing.gplay.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Pass restore at start: the user's in-app items that are purchased and carry a valid
 * signature are saved as entitled, and Play Pass counts as in use while one is there.
 */
public class SyronorBilling {
    private static final String PREFS = "SyronorBilling";
    private static final String ENTITLED = "ENTITLED_ITEMS";
    private static final String PLAY_PASS = "PLAY_PASS_USE";
    /**
     * Static, so one callback is shared by every instance and stays set after they are gone.
     */
    private static SyronorBillingCallback callback;
    private final Activity activity;
    private BillingClient billingClient;

    public interface SyronorBillingCallback {
        void onClose();
    }

    /** The int and boolean are the caller's settings; the restore does not need them. */
    public SyronorBilling(Activity activity, int mode, boolean appStart) {
        this.activity = activity;
    }

    public static void setCallback(SyronorBillingCallback cb) {
        callback = cb;
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used so that any context passed in reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getPlayPassUse(Context context) {
        return prefs(context).getBoolean(PLAY_PASS, false);
    }

    public static void clearEntitledItem(Context context) {
        prefs(context).edit().remove(ENTITLED).commit();
    }

    /**
     * Each call builds a new client and keeps it in billingClient for close. The purchases
     * listener is empty because this class only queries and never buys.
     */
    public void requestRestoreAppStart() {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On setup failure nothing is saved, so the stored items and flag keep their
                // earlier values.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    close();
                    return;
                }
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            saveEntitled(purchases);
                        }
                        // close runs whether or not the query succeeded, so the caller gets
                        // onClose once for each setup that finishes; a failed query leaves the
                        // stored values as they were.
                        close();
                    }
                });
            }

            // A disconnect does nothing here: there is no close, no callback and no retry.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void saveEntitled(List<Purchase> purchases) {
        String key = publicKey();
        List<String> items = new ArrayList<String>();
        for (Purchase p : purchases) {
            // Pending purchases and purchases that fail verification are skipped. With no key,
            // verifyPurchase returns false, so nothing is saved and PLAY_PASS becomes false.
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && Security.verifyPurchase(key, p.getOriginalJson(), p.getSignature())) {
                items.addAll(p.getProducts());
            }
        }
        // For example, two verified purchases with products "a" and "b" store "a,b" and true; no
        // verified purchase stores "" and false.
        prefs(activity).edit().putString(ENTITLED, TextUtils.join(",", items))
                .putBoolean(PLAY_PASS, !items.isEmpty()).commit();
    }

    private String publicKey() {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The key comes from the manifest meta-data "android.publickey"; null when there is no
            // meta-data or no such entry.
            return metaData == null ? null : metaData.getString("android.publickey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void close() {
        billingClient.endConnection();
        if (callback != null) callback.onClose();
    }
}
