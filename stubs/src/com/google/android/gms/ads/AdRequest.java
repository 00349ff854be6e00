/* Stand-in for the Google Mobile Ads SDK (play-services-ads): only the members this project calls. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** A request keeps its network extras; it is answered on the main thread by the ad formats. */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-[0-9]+/[0-9]+");
    private final Map<String, Bundle> extras = new HashMap<>();

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass.getName());
    }

    /** The error for a unit id that is not of AdMob's form, or null for one that is. */
    static LoadAdError check(String adUnitId) {
        return adUnitId != null && UNIT_ID.matcher(adUnitId).matches() ? null
                : new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: bad ad unit id " + adUnitId);
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            request.extras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
