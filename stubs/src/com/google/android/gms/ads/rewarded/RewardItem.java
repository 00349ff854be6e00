/* Stand-in for the Google Mobile Ads SDK (play-services-ads): only the members this project calls. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
