/* Stand-in for the Google Mobile Ads SDK (play-services-ads): only the members this project calls. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

/** A blank app-open ad. */
public class AppOpenAd extends FullScreenAd {
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    /**
     * Context and request are ignored; only the unit id's form decides success, and nothing is
     * fetched.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final AppOpenAdLoadCallback callback) {
        load(adUnitId, new AppOpenAd(), (ad, error) -> {
            if (ad != null) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(error);
        });
    }

    public void show(Activity activity) {
        show(activity, () -> { });
    }
}
