/* Stand-in for Google's User Messaging Platform (UMP) consent SDK: only the members this project calls. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The consent status, kept in the app's preferences. An update needs an active network; with the
 * debug geography EEA consent is required and a form is available, elsewhere it is not required.
 */
public class ConsentInformation {
    static final String STATUS = "status";
    private static final String FORM = "form";
    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener success,
                                         final OnConsentInfoUpdateFailureListener failure) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            UserMessagingPlatform.MAIN.post(() -> failure.onConsentInfoUpdateFailure(
                    new FormError(FormError.ErrorCode.INTERNET_ERROR, "No network connection.")));
            return;
        }
        // Unlike the SDK, which asks its server, this stub takes the region only from the debug
        // geography and ignores the under-age tag. Without EEA debugging, status is always
        // NOT_REQUIRED and no form is available.
        boolean eea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        int status = eea ? (getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED)
                : ConsentStatus.NOT_REQUIRED;
        store(context).edit().putInt(STATUS, status).putBoolean(FORM, eea).commit();
        UserMessagingPlatform.MAIN.post(success::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return store(context).getInt(STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return store(context).getBoolean(FORM, false);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public void reset() {
        store(context).edit().putInt(STATUS, ConsentStatus.UNKNOWN).putBoolean(FORM, false).commit();
    }
}
