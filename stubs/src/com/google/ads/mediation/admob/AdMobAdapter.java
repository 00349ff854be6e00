/* Stand-in for the Google Mobile Ads SDK (play-services-ads): only the members this project calls. */
package com.google.ads.mediation.admob;

/** The AdMob network: the class under which a request keeps its extras (such as "npa"). */
public class AdMobAdapter {
}
