/*
 * Loads and shows an AdMob rewarded ad for one unit id, and swaps in a fixed test unit id when
 * testModeFlag() is on. The constructor and AdReload post createAndLoadRewardedAd to the UI
 * thread. On success, adLoadCallback stores the ad and attaches adCallback, and show() then plays
 * it. The fields rewardedAd and loadAdComplete are shared by these callbacks and by isAdload(), so
 * the ad counts as ready only between a successful load and the moment it is shown. Closing the ad
 * starts the next load, and each lifecycle step goes to an optional syronorAdMobCallbackInterface.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import game.syronor.eula2.consentSaveData;

public class syronorAdMobRewardAd extends syronorAdMobInit {
    /**
     * setUnitId uses this unit id instead of the caller's when test mode is on.
     */
    private static final String ADMOB_REWARD_TESTCODE = "ca-app-pub-3940256099942544/5224354917";//Android用

    private RewardedAd rewardedAd = null;
    private Activity activity;
    /**
     * This is true only while a RewardedAd.load request is waiting for its callback.
     */
    private boolean loadingAdFlag = false;

    //コンストラクタ
    public syronorAdMobRewardAd(Activity _activity, String _adId) {
        super(_activity);
        activity = _activity;
        // adId must be set before the load is posted, because createAndLoadRewardedAd does nothing
        // when adId is null or empty.
        adId = setUnitId(_adId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //広告ロード
                createAndLoadRewardedAd();
            }
        });
    }

    public void AdReload() {

        // The outer check avoids posting a useless runnable. The inner check reads the flag again
        // because a load may finish before the runnable runs.
        if (!loadAdComplete) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //広告ロード
                    if (!loadAdComplete) {
                        createAndLoadRewardedAd();
                    }
                }
            });
        }
    }

    private String adId;

    public boolean loadAdComplete=false;

    /** Creates and loads a rewarded ad. */
    public void createAndLoadRewardedAd() {

        // The previous ad and flag are cleared first, so a null or empty adId leaves no ad held
        // and nothing loading.
        rewardedAd = null;
        loadingAdFlag=false;

        if(adId!=null) {
            if (!adId.equals("")) {

                loadingAdFlag = true;
                loadAdComplete = false;

                // Age and consent settings are applied before each request, so a change in consent
                // affects the next load.
                setGDPRAge(activity);
                String language =consentSaveData.getLanguage(activity);
                String consent =consentSaveData.GetConsentData(activity,language);

                AdRequest request =null;
                // This is a substring match: "adtargeting=true" anywhere gives a default request.
                // Any other consent text adds the AdMob extra npa=1, which asks for
                // non-personalized ads.
                if (consent.indexOf("adtargeting=true")> -1){
                    request = new AdRequest.Builder().build();
                }else{
                    Log.d("createAndLoadRewardedAd", "adtargeting=false");
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }

                // The result arrives later in adLoadCallback, not as a return value.
                RewardedAd.load(activity, adId, request ,
                        adLoadCallback);
            }
        }

    }

    /** ロードコールバック */
    private RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {

            rewardedAd = ad;
            loadingAdFlag= false;
            loadAdComplete =true;

            if(callbackInterface!=null) {
                callbackInterface.adLoad();
            }
            // The full-screen callback is attached to each new ad, after the listener has been
            // told about the load.
            rewardedAd.setFullScreenContentCallback(adCallback);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {

            rewardedAd = null;
            loadingAdFlag= false;
            loadAdComplete =false;
            // A load failure is only reported with its code; nothing here retries, so the caller
            // must use AdReload.
            AdError(adError);
        }
    };

    /**
     * フルスクリーンコールバック
     */
    private FullScreenContentCallback adCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {

            //広告が閉じた時
            rewardedAd = null;
            loadAdComplete = false;
            createAndLoadRewardedAd();
            if(callbackInterface!=null) {
                callbackInterface.adClose();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {

            //広告の表示に失敗
            rewardedAd = null;
            loadAdComplete = false;
            AdError(adError);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d("TAG", "Ad was shown.");

            //広告表示時
            rewardedAd = null;
            if(callbackInterface!=null) {
                callbackInterface.adOpen();
            }
        }
    };

    /**
     * エラー
     */
    private void AdError(AdError adError){

        // LoadAdError is a subclass of AdError, so load and show failures both pass only their
        // numeric code to adError.
        int AdErrorId = adError.getCode();
        loadAdComplete =false;

        if(callbackInterface!=null) {
            callbackInterface.adError(AdErrorId);
        }
    }

    private syronorAdMobCallbackInterface callbackInterface;

    /**
     * UNITY側の処理関数
     */
    public void setCallbackInterface(syronorAdMobCallbackInterface callbackInterface){
        this.callbackInterface =callbackInterface;
    }


    /**
     * The ad counts as ready only when both conditions hold. For example, after
     * onAdShowedFullScreenContent rewardedAd is null, so this returns false.
     */
    public boolean isAdload() {
        boolean loadFlag = false;
        if (rewardedAd != null) {
            loadFlag = loadAdComplete;
        }

        return loadFlag;
    }

    public void show()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On API 30 (R) and above, the window is set to fit the system bars before the ad
                // is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.getWindow().setDecorFitsSystemWindows(true);
                }

                // If no ad is held, this only logs; it does not start a load.
                if (rewardedAd != null) {

                    rewardedAd.setImmersiveMode(true);

                    rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // The ready flag is cleared before adUserEarnedReward is called.
                            loadAdComplete=false;
                            if(callbackInterface!=null) {
                                callbackInterface.adUserEarnedReward();
                            }
                        }
                    });
                } else {
                    Log.d("TAG", "The rewarded ad wasn't ready yet.");
                }

            }
        });
    }

    /**
     * The caller's id is returned unchanged unless testModeFlag() is true. For example, "x"
     * becomes ADMOB_REWARD_TESTCODE in test mode and stays "x" otherwise.
     */
    public String setUnitId(String _unitid){

        String unitid = _unitid;
        boolean testMode = testModeFlag();
        if(testMode){
            unitid = ADMOB_REWARD_TESTCODE;
        }
        return unitid;
    }


}
