/*
 * Places an adaptive AdMob banner, hidden, in the Activity's window. It loads the banner with a
 * request for non-personalized ads unless the stored consent string contains "adtargeting=true".
 * View creation, loading, showing and hiding all run through runOnUiThread. The listener keeps
 * adload in step with load and close events and forwards them to an optional callback, and show
 * makes the banner visible only once adload is true. isAdload compares the consent string with the
 * one used for the last request and reloads when they differ.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import game.syronor.eula2.consentSaveData;

public class syronorAdMobBanner extends syronorAdMobInit {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	/**
	 * Googleで指定しているテスト用のバナーID
	 */
	private static final String ADMOB_BANNER_TESTCODE = "ca-app-pub-3940256099942544/6300978111";
	private Activity activity;
	private FrameLayout frameLayout;
	private AdView adView = null;
	private String adId;
	/**
	 * TOP or BOTTOM; any other value is laid out like TOP.
	 */
	private int point;
	/**
	 * Width in dp for the adaptive size; 0 or below means the screen width from getAdSize.
	 */
	private int setWidth = 0;
	/** 広告をロード済みか否か */
	private boolean adload;
	
	private boolean viewset;

	private syronorAdMobCallbackInterface callbackInterface;
	/**
	 * Consent string captured when the last request was built; null until the first request runs.
	 */
	private String consentstate;

	public syronorAdMobBanner(Activity act, String admobId) {
		super(act);
		InitStart(act, admobId, 0);
	}

	public syronorAdMobBanner(Activity act, String admobId, int point) {
		super(act);
		InitStart(act, admobId, point);
	}

	public syronorAdMobBanner(Activity act, String admobId, int point, int setWidth) {
		super(act);
		this.setWidth = setWidth;
		InitStart(act, admobId, point);
	}

	/**
	 * onAdClosed and onAdFailedToLoad clear adload, so show does nothing until the next
	 * onAdLoaded. A failure reaches the callback twice: adError with the code, then adErrorMessage
	 * with the code and message.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onAdClosed() {
			// 広告が閉じられた時に呼び出される
			adload = false;
			if(callbackInterface != null){
				callbackInterface.adClose();
			}
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			// 広告読み込みに失敗した時に呼ばれる
			AdError(loadAdError.getCode());
			adload = false;
			if(callbackInterface != null){
				callbackInterface.adErrorMessage(loadAdError.getCode(), loadAdError.getMessage());
			}
		}

		@Override
		public void onAdOpened() {
			// 広告を開いた時に呼ばれる
			if(callbackInterface != null){
				callbackInterface.adOpen();
			}
		}

		@Override
		public void onAdLoaded() {
			//広告を読み込み完了した時に呼び出される
			adload = true;
			if(callbackInterface != null){
				callbackInterface.adLoad();
			}
		}

		@Override
		public void onAdClicked() {
			if(callbackInterface != null){
				callbackInterface.adClick();
			}
		}
	};

	private void AdError(int num){
		if(callbackInterface != null){
			callbackInterface.adError(num);
		}
	}

	/**
	 * With a null or empty ad ID no view is created and adView stays null. Otherwise the view is
	 * built later on the UI thread, so the constructor returns before it exists.
	 */
	private void InitStart(Activity act, String admobId, int pt ){
		activity     = act;
		frameLayout = new FrameLayout(activity);
		adId         = admobId;
		adload       = false;
		point        = pt;

		if(adId != null && !adId.equals("")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//バナーの作成
					adView = new AdView(activity);
					adView.setBackgroundColor(Color.TRANSPARENT);
					setUnitId(adId);
					AdSize setSize;
					if(setWidth <= 0){
						setSize = getAdSize();
					}else{
						setSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, setWidth);
					}
					adView.setAdSize(setSize);
					// Added as GONE so it is not shown until show(); loading starts right away.
					adView.setVisibility(View.GONE);
					activity.getWindow().addContentView(adView, getAdLayoutParams());

					adView.setAdListener(adListener);
					loadAdRequest();
				}
			});
		}
	}


	/**
	 * 広告サイズの取得
	 * @return 広告サイズ
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to dp: 1080 px at density 2.625 gives 411 dp, because the cast truncates
		// 411.4.
		int adWidth = (int) (widthPixels / density);
		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}

	/**
	 * 画面の大きさを取得
	 * @param activity 対象のActivity
	 * @return 画面サイズ
	 */
	public static Point getDisplaySize(Activity activity) {
		final Display disp = activity.getWindowManager().getDefaultDisplay();
		final Point    size = new Point();
		disp.getSize(size);
		return size;
	}

	public void close(){

		// Only hides the view and leaves adload as it is, so show can reveal it again without
		// reloading.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adView != null){
					adView.setVisibility(View.GONE);
				}
			}
		});
	}

	public FrameLayout.LayoutParams getAdLayoutParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// For BOTTOM the banner is pushed down by a top margin equal to the visible frame height
		// minus the banner height. For example, a 2000 px frame and a 150 px banner give 1850.
		if(point == BOTTOM) {
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			layoutParams.topMargin = (frame.bottom - frame.top) - getAdSize().getHeightInPixels(activity);
		}else{
			layoutParams.topMargin = 0;
		}
		return layoutParams;
	}

	public boolean isAdShow(){
		if(adView != null && adView.getVisibility() == View.VISIBLE){
			return true;
		}
		return false;
	}

	/**
	 * 広告ロード済みか否か
	 * @return 広告ロード済みの場合は true
	 */
	public boolean isAdload(){
		// Reading this may start a reload. When the consent string differs from the last
		// request's, adload is cleared and a new request is posted, so this call returns false
		// until that load completes.
		String langCode = consentSaveData.getLanguage(activity);
		String codeTmp = consentSaveData.GetConsentData(activity, langCode);
		// 同意状態が未取得または変化していれば再ロード
		if(consentstate == null || !consentstate.equals(codeTmp)){
			adload = false;
			loadAdRequest();
		}
		return adload;
	}

	public void loadAdRequest(){
		if(adId != null && !adId.equals("")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//リクエストの作成
					String langCode = consentSaveData.getLanguage(activity);
					String codeTmp = consentSaveData.GetConsentData(activity, langCode);
					// Recorded before loading so that isAdload can detect later consent changes.
					consentstate = codeTmp;
					AdRequest adRequest;
					//パーソナライズ広告取得可能か否かの判定
					if (codeTmp.indexOf("adtargeting=true") > -1) { // 同意あり
						adRequest = new AdRequest.Builder().build();
					} else {
						Log.d("syronorAdMobBanner", "adtargeting=false");
						// 非同意
						Bundle extras = new Bundle();
						// The AdMob "npa" = "1" network extra asks for non-personalized ads.
						extras.putString("npa", "1");
						adRequest = new AdRequest.Builder()
								.addNetworkExtrasBundle(AdMobAdapter.class, extras)
								.build();
					}
					adView.loadAd(adRequest);
				}
			});
		}
	}

	public void setCallbackInterface(syronorAdMobCallbackInterface cback){
		this.callbackInterface = cback;
	}

	/**
	 * バナーの広告ユニットIDを登録
	 * @param adunit 広告ユニットID
	 */
	public void setUnitId(String adunit) {
		// testModeFlag comes from syronorAdMobInit; when it is set, the test unit ID replaces the
		// given one.
		if (testModeFlag()) {
			adView.setAdUnitId(ADMOB_BANNER_TESTCODE);
		} else {
			adView.setAdUnitId(adunit);
		}
	}

	/**
	 * バナーの表示開始
	 */
	public void show(){
		// adload is read on the calling thread. The layout is recomputed on every show, so a
		// changed visible frame is picked up.
		if(adload){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setGDPRAge(activity);
					adView.setLayoutParams(getAdLayoutParams());
					adView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

}
