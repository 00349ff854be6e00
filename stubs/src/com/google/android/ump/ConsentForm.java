/* Stand-in for Google's User Messaging Platform (UMP) consent SDK: only the members this project calls. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** The consent form: showing it stands for the user's answer, so consent is then OBTAINED. */
public class ConsentForm {
    private final Context context;

    ConsentForm(Context context) {
        this.context = context;
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        ConsentInformation.store(context).edit().putInt(ConsentInformation.STATUS, ConsentInformation.ConsentStatus.OBTAINED).commit();
        UserMessagingPlatform.MAIN.post(() -> listener.onConsentFormDismissed(null));
    }
}
