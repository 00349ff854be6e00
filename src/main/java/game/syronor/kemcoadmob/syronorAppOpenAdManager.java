/*
 * Loads and shows an AdMob app-open ad. Each step is reported both to Unity through
 * UnitySendMessageSafe, using object and method names set by the caller, and to an optional
 * syronorAdMobCallbackInterface. Callers use the public showAdIfAvailable(): a held ad less than
 * four hours old is shown, and otherwise a load starts if umpMessageActivity.canRequestAds allows
 * it. A successful load calls showAdIfAvailable() again unless showAdStop() has set isadstop, so
 * one call can load and then show. The isLoadingAd and isShowingAd flags keep a second load or a
 * second show from starting while one is already running.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import game.syronor.eula2.consentSaveData;
import game.syronor.message.umpMessageActivity;
import game.kemco.utility.UnitySendMessageSafe;

import java.util.Date;

/** アプリオープン広告を管理するクラス */
public class syronorAppOpenAdManager extends syronorAdMobInit {

  private static final String LOG_TAG = "syronorAppOpenAdManager";
  private static final String AD_TEST_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";
  /**
   * This is the caller's unit id; setUnitId swaps it for the test id when each load is made.
   */
  private String ad_id;
  private Activity currentActivity;

  // コンストラクタ
  public syronorAppOpenAdManager(Activity _currentActivity,String _ad_id) {
    super(_currentActivity);
    currentActivity = _currentActivity;
    // Nothing is loaded here; the first public showAdIfAvailable() call starts the load.
    ad_id = _ad_id;
  }

  /** 広告の表示完了を通知するリスナー */
  public interface OnShowAdCompleteListener {
    void onShowAdComplete();
  }

  private AppOpenAd appOpenAd = null;
  public boolean isLoadingAd = false;
  public boolean isShowingAd = false;

  /**
   * The Unity target names start as empty strings until their setters are called.
   */
  private String adLoadedUnityCallbackObjectName="";
  private String adLoadedUnityCallbackMethodName="";

  private String adOpenedUnityCallbackObjectName="";
  private String adOpenedUnityCallbackMethodName="";

  private String adErrorUnityCallbackObjectName="";
  private String adErrorUnityCallbackMethodName="";

  private String adClosedUnityCallbackObjectName="";
  private String adClosedUnityCallbackMethodName="";

  /**
   * This holds the epoch milliseconds of the last successful load and is used for the four-hour
   * expiry.
   */
  private long loadTime = 0;
  /**
   * showAdStop sets this; the public showAdIfAvailable clears it.
   */
  private boolean isadstop=false;

  /** 広告がロードされたかを確認 */
  private boolean isAdAvailable() {
    // An ad loaded 3h59m ago is available. At 4h or later it is not, and the next request loads a
    // new one.
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  /**広告をロード */
  private boolean loadAd() {

    // Returns true only when this call actually started a load.
    boolean loadAdFlag=false;

    // An expired ad does not block a load here, because isAdAvailable() is false for it.
    if(!isLoadingAd && !isAdAvailable()) {
      isLoadingAd = true;
      loadAdFlag=true;

      setGDPRAge(currentActivity);
      String language =consentSaveData.getLanguage(currentActivity);
      String consent =consentSaveData.GetConsentData(currentActivity,language);

      AdRequest adRequest;
      if (consent.indexOf("adtargeting=true")> -1){
        adRequest = new AdRequest.Builder().build();
      }else {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
      }

      // The flag is already set before the load is posted, so other calls made in the meantime
      // return false.
      currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {

          AppOpenAd.load(currentActivity, setUnitId(ad_id), adRequest,new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(final AppOpenAd ad) {
              appOpenAd = ad;
              isLoadingAd = false;
              // The load time is recorded for wasLoadTimeLessThanNHoursAgo.
              loadTime = (new Date()).getTime();

              UnitySendMessageSafe.call(adLoadedUnityCallbackObjectName,adLoadedUnityCallbackMethodName,"App open ad loaded.");

              if(callbackInterface!=null) {
                callbackInterface.adLoad();
              }

              // The ad is shown automatically unless showAdStop() was called while the load was
              // pending.
              if(!isadstop){
                showAdIfAvailable();
              }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              // Only the loading flag is reset; nothing here retries.
              isLoadingAd = false;
              UnitySendMessageSafe.call(adErrorUnityCallbackObjectName,adErrorUnityCallbackMethodName,"App open ad failed to load with error: " + loadAdError.getMessage());

              if(callbackInterface!=null) {
                callbackInterface.adErrorMessage(loadAdError.getCode(),"App open ad failed to load with error: " + loadAdError.getMessage());
              }
            }
          });
        }
      });
    }

    return loadAdFlag;
  }

  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    // For numHours = 4 the limit is 3,600,000 × 4 = 14,400,000 ms.
    long dateDifference = (new Date()).getTime() - loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  private String setUnitId(String _unitid){

    String unitid = _unitid;
    boolean testMode = testModeFlag();
    if(testMode){
      unitid = AD_TEST_UNIT_ID;
    }
    return unitid;
  }

  /**
   * The listener is called only when the ad is dismissed, not when showing fails.
   */
  private void showAdIfAvailable(final Activity activity,final OnShowAdCompleteListener onShowAdCompleteListener) {

    if (!isShowingAd) {
      if (isAdAvailable()) {

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent() {
                    // An app-open ad is shown once, so it is cleared here and the next request
                    // loads a new one.
                    appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();

                  }

                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A show failure clears the ad but does not reload it.
                    appOpenAd = null;
                    isShowingAd = false;
                    UnitySendMessageSafe.call(adErrorUnityCallbackObjectName,adErrorUnityCallbackMethodName,"onAdFailedToShowFullScreenContent: " + adError.getMessage());

                    if(callbackInterface!=null) {
                      callbackInterface.adErrorMessage(adError.getCode(),"onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    }

                  }

                  @Override
                  public void onAdShowedFullScreenContent() {
                    UnitySendMessageSafe.call(adOpenedUnityCallbackObjectName,adOpenedUnityCallbackMethodName,"App ad open.");

                    if(callbackInterface!=null) {
                      callbackInterface.adOpen();
                    }
                  }
                });
        // The flag is set after the callback is attached and before show(), so a second call made
        // in between is ignored.
        isShowingAd = true;
        setGDPRAge(activity);
        appOpenAd.show(activity);


      } else {
          // When ads may not be requested under the consent state, this call does nothing.
          if (umpMessageActivity.canRequestAds(currentActivity)) {
            loadAd();
          }

      }
    }
  }

  /** エラー時に呼ぶUnity側のオブジェクトとメソッドを設定 */
  public void setAdErrorUnityCallback(String objectname,String MethodName) {
    adErrorUnityCallbackObjectName = objectname;
    adErrorUnityCallbackMethodName = MethodName;
  }

  /** 広告表示時に呼ぶUnity側のオブジェクトとメソッドを設定 */
  public void setAdOpenedUnityCallback(String objectname,String MethodName) {
    adOpenedUnityCallbackObjectName = objectname;
    adOpenedUnityCallbackMethodName = MethodName;
  }

  /** 広告終了時に呼ぶUnity側のオブジェクトとメソッドを設定 */
  public void setAdClosedUnityCallback(String objectname,String MethodName) {
    adClosedUnityCallbackObjectName = objectname;
    adClosedUnityCallbackMethodName = MethodName;
  }

  /** 広告ロード時に呼ぶUnity側のオブジェクトとメソッドを設定 */
  public void setAdadLoadedUnityCallback(String objectname,String MethodName) {
    adLoadedUnityCallbackObjectName = objectname;
    adLoadedUnityCallbackMethodName = MethodName;
  }

  private syronorAdMobCallbackInterface callbackInterface;

  /**
   * UNITY側の処理関数
   */
  public void setCallbackInterface(syronorAdMobCallbackInterface callbackInterface){
    this.callbackInterface =callbackInterface;
  }

  //広告があれば表示し、なければロードする
  public void showAdIfAvailable() {

    // The stop flag is cleared so that a load started by this call will show the ad when it
    // arrives.
    isadstop=false;

    showAdIfAvailable(currentActivity, new OnShowAdCompleteListener() {
          @Override
          public void onShowAdComplete() {
            // ユーザーがアプリに戻った後にここで行うこと

            UnitySendMessageSafe.call(adClosedUnityCallbackObjectName,adClosedUnityCallbackMethodName,"App ad finish.");

            if(callbackInterface!=null) {
            callbackInterface.adClose();
            }

          }
        });
  }

  //ロード完了後の自動表示を止める
  public void showAdStop(){
    // A load already in flight still finishes and keeps its ad, but does not show it. The next
    // showAdIfAvailable() shows that ad if it is under four hours old.
    isadstop=true;
  }

}
