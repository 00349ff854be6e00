/* Stand-in for Google's User Messaging Platform (UMP) consent SDK: only the members this project calls. */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /**
     * Always succeeds, even with no form available, where the SDK reports a load failure.
     */
    public static void loadConsentForm(final Context context, final OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        MAIN.post(() -> success.onConsentFormLoadSuccess(new ConsentForm(context.getApplicationContext())));
    }
}
