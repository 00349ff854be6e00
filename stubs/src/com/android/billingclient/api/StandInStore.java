/* Stand-in for Google Play Billing (com.android.billingclient:billing): only the members this project calls. */
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The store that the stand-in answers from, kept in the app's private preferences. It is unpaid:
 * its catalogue and purchases are empty unless a test's own call adds to them.
 */
public class StandInStore {
    private static final String PRODUCT = "product:";
    private static final String PURCHASE = "purchase:";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /** Adds a product to the catalogue, with its price as the store formats it. */
    public static void addProduct(Context context, String productId, String formattedPrice) {
        prefs(context).edit().putString(PRODUCT + productId, formattedPrice).commit();
    }

    /** Adds a purchase, from its JSON (with its purchaseToken) and signature. */
    public static void addPurchase(Context context, String json, String signature) throws JSONException {
        String token = new Purchase(json, signature).getPurchaseToken();
        prefs(context).edit().putString(PURCHASE + token, json + "\n" + signature).commit();
    }

    static ProductDetails product(Context context, String productId) {
        String price = prefs(context).getString(PRODUCT + productId, null);
        return price == null ? null : new ProductDetails(productId, price);
    }

    static List<Purchase> purchases(Context context) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
            if (e.getKey().startsWith(PURCHASE)) {
                String[] held = ((String) e.getValue()).split("\n", 2);
                try {
                    purchases.add(new Purchase(held[0], held[1]));
                } catch (JSONException ignored) {
                }
            }
        }
        return purchases;
    }

    /** Consuming removes the purchase; false for a token that it does not hold. */
    static boolean consume(Context context, String token) {
        if (!prefs(context).contains(PURCHASE + token)) return false;
        prefs(context).edit().remove(PURCHASE + token).commit();
        return true;
    }

    /** Marks the purchase acknowledged in its JSON; false for a token that it does not hold. */
    static boolean acknowledge(Context context, String token) {
        String held = prefs(context).getString(PURCHASE + token, null);
        if (held == null) return false;
        String[] parts = held.split("\n", 2);
        try {
            String json = new JSONObject(parts[0]).put("acknowledged", true).toString();
            prefs(context).edit().putString(PURCHASE + token, json + "\n" + parts[1]).commit();
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
