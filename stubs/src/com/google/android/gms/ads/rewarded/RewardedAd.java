/* Stand-in for the Google Mobile Ads SDK (play-services-ads): only the members this project calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A blank rewarded ad: showing it gives the reward, 1 "reward". */
public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        load(adUnitId, new RewardedAd(), (ad, error) -> {
            if (ad != null) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(error);
        });
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        show(activity, () -> listener.onUserEarnedReward(new RewardItem() {
            public int getAmount() {
                return 1;
            }

            public String getType() {
                return "reward";
            }
        }));
    }
}
