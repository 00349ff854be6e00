/*
 * Checks the AdMob wrappers on a plain activity, recording each callback as a short token in
 * events. The banner is found as the AdView child of the content view. Its last request shows
 * whether the "npa" network extra was set from the saved adtargeting consent. The tests cover
 * banner load, show and close, a bad unit id, an empty unit id, and a rewarded ad's load, show,
 * reward and reload. They also cover an app-open ad that waits for consent information and logs
 * its Unity messages under the "Unity" tag.
 */
package game.syronor.kemcoadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import game.syronor.eula2.consentSaveData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String UNIT = "ca-app-pub-1234567890/1111111111";
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Each method appends one token, so a test compares the whole sequence as one list string.
     */
    private final syronorAdMobCallbackInterface callback = new syronorAdMobCallbackInterface() {
        public void adLoad() { events.add("load"); }
        public void adOpen() { events.add("open"); }
        public void adClose() { events.add("close"); }
        public void adClick() { events.add("click"); }
        public void adError(int code) { events.add("error " + code); }
        public void adErrorMessage(int code, String message) { events.add("message " + code); }
        public void adUserEarnedReward() { events.add("reward"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Scans only the direct children of the content view and throws if no AdView was added there.
     */
    private AdView adView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) return (AdView) content.getChildAt(i);
        }
        throw new AssertionError("no banner");
    }

    @Test
    public void bannerLoadsShowsAndCloses() {
        // adtargeting=false is expected to make the banner's request carry npa set to "1".
        new consentSaveData(activity).SaveConsentState("ja", "adtargeting=false");
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, UNIT, syronorAdMobBanner.BOTTOM);
        banner.setCallbackInterface(callback);
        // The load callback runs on the main looper, so it is seen only after idling it; being
        // loaded does not yet mean being shown.
        ShadowLooper.idleMainLooper();
        assertEquals("[load]", events.toString());
        assertFalse(banner.isAdShow());
        banner.show();
        assertTrue(banner.isAdShow());
        banner.close();
        assertFalse(banner.isAdShow());
        assertEquals("1", adView().getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        new consentSaveData(activity).SaveConsentState("ja", "adtargeting=true");
        // Saving new consent marks the banner not loaded. Idling lets it request again, this time
        // without the AdMob extras bundle.
        assertFalse(banner.isAdload());
        ShadowLooper.idleMainLooper();
        assertNull(adView().getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertTrue(banner.isAdload());
    }

    @Test
    public void bannerWithABadUnitIdGivesError() {
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, "not-a-unit");
        banner.setCallbackInterface(callback);
        ShadowLooper.idleMainLooper();
        // A bad unit id gives both the error callback and the message callback, each with code 1.
        assertEquals("[error 1, message 1]", events.toString());
    }

    @Test
    public void bannerWithNoUnitIdIsNotShownAndClosesQuietly() {
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, "");
        banner.close();
        ShadowLooper.idleMainLooper();
        // With an empty unit id, close raises nothing and the banner never counts as shown.
        assertFalse(banner.isAdShow());
    }

    @Test
    public void rewardedAdShowsRewardsAndReloads() {
        syronorAdMobRewardAd reward = new syronorAdMobRewardAd(activity, UNIT);
        reward.setCallbackInterface(callback);
        // The first show only loads the ad; the second shows it, grants the reward, closes and
        // loads the next one.
        reward.show();
        ShadowLooper.idleMainLooper();
        assertEquals("[load]", events.toString());
        assertTrue(reward.isAdload());
        reward.show();
        ShadowLooper.idleMainLooper();
        assertEquals("[load, open, reward, close, load]", events.toString());
    }

    @Test
    public void appOpenAdShowsOnLoadOnceConsentAllows() {
        syronorAppOpenAdManager appOpen = new syronorAppOpenAdManager(activity, UNIT);
        appOpen.setCallbackInterface(callback);
        appOpen.setAdadLoadedUnityCallback("Ads", "OnLoaded");
        appOpen.setAdOpenedUnityCallback("Ads", "OnOpened");
        appOpen.setAdClosedUnityCallback("Ads", "OnClosed");
        appOpen.showAdIfAvailable();
        ShadowLooper.idleMainLooper();
        // Before consent information has been requested, showAdIfAvailable does nothing, not even
        // load.
        assertTrue(events.isEmpty());

        // Requesting consent information with default parameters lets the next showAdIfAvailable
        // load and show in one pass.
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity,
                new ConsentRequestParameters.Builder().build(), () -> { }, error -> { });
        ShadowLooper.idleMainLooper();
        appOpen.showAdIfAvailable();
        ShadowLooper.idleMainLooper();
        assertEquals("[load, open, close]", events.toString());
        StringBuilder unity = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) unity.append(item.msg).append('\n');
        assertEquals("UnitySendMessage(Ads, OnLoaded, App open ad loaded.)\n"
                + "UnitySendMessage(Ads, OnOpened, App ad open.)\n"
                + "UnitySendMessage(Ads, OnClosed, App ad finish.)\n", unity.toString());

        appOpen.showAdIfAvailable();
        // showAdStop right after the request lets the ad load but keeps it from opening, so only
        // "load" is added.
        appOpen.showAdStop();
        ShadowLooper.idleMainLooper();
        assertEquals("[load, open, close, load]", events.toString());
    }
}
