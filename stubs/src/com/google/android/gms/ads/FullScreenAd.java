/* Stand-in for the Google Mobile Ads SDK (play-services-ads): only the members this project calls. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BiConsumer;

/** What the full-screen formats share: the load answered on the main thread, and a show. */
public abstract class FullScreenAd {
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    protected static <T> void load(String adUnitId, T blankAd, BiConsumer<T, LoadAdError> answer) {
        LoadAdError error = AdRequest.check(adUnitId);
        MAIN.post(() -> answer.accept(error == null ? blankAd : null, error));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shown, then whatever comes between, then dismissed, each on the main thread. */
    protected void show(Activity activity, Runnable between) {
        MAIN.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            between.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
