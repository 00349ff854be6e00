package game.syronor.kemcoadmob;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import game.syronor.eula2.consentSaveData;

/**
 * Base of the ad classes: the test-mode switch and the age-of-consent tag.
 */
public class syronorAdMobInit {
	private final Activity activity;

	public syronorAdMobInit(Activity activity) {
		this.activity = activity;
	}

	/** The manifest meta-data syronorAdMobTestMode; false when it is absent. */
	public boolean testModeFlag() {
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData.getBoolean("syronorAdMobTestMode", false);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Tells the ads SDK whether the user is under the age of consent: only a saved consent entry
	 * for the language with "age=true" says not.
	 */
	public void setGDPRAge(Activity activity) {
		String countryData = consentSaveData.GetConsentData(activity, consentSaveData.getLanguage(activity));
		int tag = countryData.indexOf("age=true") > -1
				? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
				: RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE;
		MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForUnderAgeOfConsent(tag).build());
	}
}
