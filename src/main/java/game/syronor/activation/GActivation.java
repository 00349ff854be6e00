/*
 * Runs the Android-market activation as soon as the activity is created. An accepted reply's flag
 * and expiry are stored encoded, so checkPreference can answer without a new query until that
 * expiry passes.
 */
package game.syronor.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Activation for the Android market: the server's acceptance "OK:<expiry in ms>" holds until then.
 */
public class GActivation extends ActivationActivity {
    private static final String IS_OK = "GOOGLE_ACTIVATION_IS_OK";
    private static final String EXPIRES = "GOOGLE_EXPIRES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ask("&market=Android");
    }

    @Override
    boolean accept(String reply) {
        // Only "OK:" followed by digits is accepted; for "OK:5000" substring(3) keeps "5000" as
        // the expiry.
        if (!reply.matches("OK:[0-9]+")) return false;
        prefs(this).edit().putString(IS_OK, Utility.encode("TRUE"))
                .putString(EXPIRES, Utility.encode(reply.substring(3))).commit();
        return true;
    }

    /** The stored acceptance, while its expiry is ahead. */
    public static boolean checkPreference(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(IS_OK) || !prefs.contains(EXPIRES)) return false;
        // An expiry at or before the current time fails the check. A stored value that is not
        // valid Base64 or not a number throws here instead of returning false.
        return "TRUE".equals(Utility.decode(prefs.getString(IS_OK, "")))
                && Long.parseLong(Utility.decode(prefs.getString(EXPIRES, ""))) > System.currentTimeMillis();
    }

    public static void removePreference(Context context) {
        prefs(context).edit().remove(IS_OK).remove(EXPIRES).commit();
    }
}
