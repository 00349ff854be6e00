/*
 * Wraps the Play Billing Library client for one-time in-app products. The constructor connects,
 * queries details for the given product ids, then downloads an item list for this package into a
 * SyronorInventory. initComplete fires only when all three steps succeed, and each failure reaches
 * biillingError as a code string. Purchases from a new buy (onPurchasesUpdated) or a restore
 * (restoreRequest) are queued and handled one at a time. handlePurchase checks each one against
 * the inventory and its signature, then consumes or acknowledges it. handlePurchaseCallback
 * records each outcome and posts the next queue step to the main thread, and when the queue is
 * empty, purchaseComplete receives the collected result strings.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import game.syronor.billing.common.http.GetUrlconnect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

class googleBilling implements PurchasesUpdatedListener{
	private static final String TAG="googleBilling";
	private static final String ITEMS_URL="https://android.syronor-mobile.com/app/item/getitemlist.php?";
	private BillingClient billingClient;
	private Activity activity;
	private List<QueryProductDetailsParams.Product> itemList;
	/**
	 * Null until the product-details query succeeds; getSkuDetails, billingRequest and
	 * getGplayItemList find nothing before then.
	 */
	private List<ProductDetails> mySkuDetailsList;
	/**
	 * Built from the downloaded item list; handlePurchase and handlePurchaseCallback read it, so
	 * purchases can only be handled after that download has finished.
	 */
	private SyronorInventory syronorInventory;
	private List<Purchase> userPurchaselist;
	/**
	 * One "sku:result:points" entry per handled purchase of the current batch; handlePurchaseList
	 * resets it to null and handlePurchaseCallback creates it on first use.
	 */
	private List<String> purchaseErrMessage;
	private Queue<Purchase> purchaseQueue;
	/**
	 * Tied to the main looper so each next queue step runs on the main thread, whichever billing
	 * callback thread finished the previous purchase.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public googleBilling(Activity activity,List<String> itemKeysList) {
		debugLog("googleBilling start up0821");
		this.activity=activity;
		itemList=new ArrayList<QueryProductDetailsParams.Product>();
		for(int i=0;i<itemKeysList.size();i++) {
			itemList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(itemKeysList.get(i))
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
			debugLog("itemList="+itemKeysList.get(i));
		}

		// Registering this object as listener routes every buy result to onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(activity)
				.setListener(this)
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(new BillingClientStateListener() {


			//Called when the setup of the BillingClient completes.
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				int responseCode=billingResult.getResponseCode();
				// Product details are queried only after setup reports OK; any other code is
				// mapped by ErrorChenk and nothing further runs.
				if (responseCode == BillingResponseCode.OK){
					debugLog("billingClient setUp complete!");
					//SKU一覧を取得（表示に利用）
					debugLog("billingClient setUp complete2!");
					debugLog("itemList="+itemList.toString());
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(itemList)
									.build();
					debugLog("billingClient setUp queryProductDetailsAsync");
					
					billingClient.queryProductDetailsAsync(
							queryProductDetailsParams,
							new ProductDetailsResponseListener() {
								 public void onProductDetailsResponse(
										BillingResult billingResult,
										List<ProductDetails> productDetailsList) {									
									int responseCode=billingResult.getResponseCode();
									debugLog("onProductDetailsResponse responseCode="+responseCode);
									if(responseCode==BillingResponseCode.OK) {
										mySkuDetailsList=productDetailsList;
										//ログ
										skuDetailsListLog(mySkuDetailsList);
										//非消費のロードで使用する
										String items_url=ITEMS_URL+"pname="+activity.getPackageName();
										debugLog("onProductDetailsResponse ITEMS_URL="+ITEMS_URL);
										// The item list is fetched only after product details
										// arrive, so initComplete always receives a loaded detail
										// list.
										new GetUrlconnect(activity,items_url,false) {

											@Override
											public void dataLoad(String resStr) {		
												debugLog("resStr="+resStr);
												syronorInventory = new SyronorInventory(resStr);
												// An empty inventory is treated as failure; a reply
												// without "ERR" in it is reported as "ACCESSERROR",
												// and a reply that contains "ERR" is passed on as
												// is.
												if(!syronorInventory.isEmpty()) {
													initComplete(syronorInventory,mySkuDetailsList);
												}else {
													//エラーならば
													if(resStr.indexOf("ERR")==-1) resStr="ACCESSERROR";
													biillingError(resStr);
												}
											}


										}.start();
									}else {
										ErrorChenk(responseCode);
									}
								}});
				} else {
					ErrorChenk(responseCode);
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// Only logs; no reconnect is attempted here.
				debugLog("billingClient onBillingServiceDisconnected");
			}
		});
	}

	private void debugLog (String logStr) {
		Log.d(TAG,logStr);
	}

	private Queue<Purchase> getQueuePurchaseList (List<Purchase> purchaseList) {
		Queue<Purchase> q = new ArrayDeque<>();
		for(Purchase p : purchaseList) {
			q.add(p);
		}
		return q;
	}

	/**
	 * Assumes every product has one-time offer details, which holds for the INAPP products queried
	 * in the constructor.
	 */
	private void skuDetailsListLog(List<ProductDetails> mySkuDetailsList) {
		StringBuffer skuDetailsSb=new StringBuffer("");
		if(mySkuDetailsList!=null) {
			for(ProductDetails skuDetails:mySkuDetailsList) {
				skuDetailsSb.append("Sku=" + skuDetails.getProductId() + " Price=" + skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + "\n");
			}
		}else {
			skuDetailsSb.append("No Sku");
		}
		debugLog("querySkuDetailsAsync complete! : mySkuDetailsList=" + skuDetailsSb.toString());
	}

	private boolean verifyValidSignature(String signedData, String signature) {
		String base64key = null;
		try {
			// The key comes from the manifest meta-data entry "android.publickey"; if the package
			// lookup fails, the key becomes an empty string and Security.verifyPurchase decides
			// the result with it.
			base64key = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
					.metaData
					.getString("android.publickey");
		} catch (PackageManager.NameNotFoundException e2) {
			base64key = "";
			e2.printStackTrace();
		}

		return Security.verifyPurchase(base64key, signedData, signature);
	}

	public void ErrorChenk(int responseCode) {
		biillingError(ResponseCodeCheck(responseCode));
	}

	/**
	 * レスポンスコードをエラー文字列に変換
	 * @param responseCode
	 * @return
	 */
	public String ResponseCodeCheck(int responseCode) {
		// Unlisted codes leave ret null; ERROR and DEVELOPER_ERROR share one string, as do
		// SERVICE_DISCONNECTED and SERVICE_UNAVAILABLE.
		String ret=null;
		switch (responseCode) {
			case BillingResponseCode.OK:
				ret= "OK";
				break;
			case BillingResponseCode.ERROR  :
				ret= "BILLINGERRORNOT_SERVER";
				break;
			case BillingResponseCode.ITEM_UNAVAILABLE :
				ret= "BILLINGERROR_RESULT_ITEM_UNAVAILABLE";
				break;
			case BillingResponseCode.SERVICE_DISCONNECTED	:
				ret= "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
				break;
			case BillingResponseCode.SERVICE_UNAVAILABLE	:
				ret= "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
				break;
			case BillingResponseCode.DEVELOPER_ERROR	:
				ret= "BILLINGERRORNOT_SERVER";
				break;
			case BillingResponseCode.ITEM_ALREADY_OWNED :
				ret= "BILLINGERROR_ITEM_ALREADY_OWNED";
				break;
			case BillingResponseCode.ITEM_NOT_OWNED :
				ret= "BILLINGERROR_ITEM_NOT_OWNED";
				break;
			case BillingResponseCode.USER_CANCELED:
				ret= "BILLINGERROR_USER_CANCELED";
				break;
			case BillingResponseCode.BILLING_UNAVAILABLE :
				ret= "BILLINGERROR_RESULT_BILLING_UNAVAILABLE";
				break;
			case BillingResponseCode.FEATURE_NOT_SUPPORTED:
				ret="BILLINGERROR_NOTSUPPORTED";
				break;
			default:
				break;
		}
		return ret;
	}
	/**
	 *
	 * @param Message
	 */
	public void biillingError(String Message){

	}

	public void billingClientEndConnection() {
		if(billingClient != null) {
			billingClient.endConnection();
			// Setting the client to null makes a second call do nothing.
			billingClient = null;
		}
	}
	
	public void billingRequest(String itemid) {
		debugLog("billingRequest call:itemid="+itemid);
		ProductDetails skuDetails=getSkuDetails(itemid);
		// An id with no loaded product details is ignored without a callback.
		if (skuDetails!=null) {
			// Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
			ProductDetailsParams productDetailsParams =
					ProductDetailsParams.newBuilder()
							.setProductDetails(skuDetails)
							.build();
			List<ProductDetailsParams> productDetailsParamsList = new ArrayList<ProductDetailsParams>();
			productDetailsParamsList.add(productDetailsParams);
			debugLog("skuDetails call:itemid="+itemid);
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParamsList)
					.build();
			
			
			BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
			
			// A failed launch is only logged; the outcome of a launched flow comes back through
			// onPurchasesUpdated.
			if (billingResult.getResponseCode() != BillingResponseCode.OK) {
				// Handle error
				debugLog("billingResult.getResponseCode()=" + billingResult.getResponseCode());
				debugLog("billingResult.getDebugMessage()="+billingResult.getDebugMessage());			
			}


		}
	}

	public String getGplayItemList(String[] itemKeys){
		StringBuffer gplayItemList=new StringBuffer("GET_ITEM_LIST:");
		if(mySkuDetailsList!=null) {
			for(int i=0;i<itemKeys.length;i++) {
				ProductDetails tmpSd=getSkuDetails(itemKeys[i]);
				if(tmpSd != null) {
					// Unknown keys are skipped; for example, keys {a, z} with only a loaded at
					// price p give "GET_ITEM_LIST:a=p,".
					gplayItemList.append(tmpSd.getProductId()+"="+tmpSd.getOneTimePurchaseOfferDetails().getFormattedPrice()+",");
				}
			}	
		}
		return gplayItemList.toString();
	}

	/**
	 *
	 * @param unlockItem
	 */

	public void getGplayUserUnlockItem(List<Purchase> unlockItem) {

	}

	/**
	 * 初期化完了
	 * @param mySkuDetailsList
	 */

	public void initComplete(SyronorInventory inventory,List<ProductDetails> mySkuDetailsList) {

	}

	/**
	 *
	 * @param pointDigit 桁数
	 * @param sku アイテムIDリスト
	 * @param developerPayload 　未使用
	 */

	public void item_Get(int pointDigit,String sku,String developerPayload) {

	}

	/**
	 * 課金完了
	 * @param errList
	 */

	public void purchaseComplete(List<String> errList) {

	}

	/**
	 * アイテムの種類
	 * @param sku
	 * @return
	 */


	public ProductDetails getSkuDetails(String sku) {
		ProductDetails myItem=null;
		if(mySkuDetailsList!=null) {
			// Scans the whole list, so the last match wins; returns null when nothing matches.
			for(ProductDetails skuDetails:mySkuDetailsList) {
				if(skuDetails.getProductId().equals(sku)) myItem=skuDetails;
			}
		}

		return myItem;
	}


	/**
	 * 呼び出し元　handlePurchaseQueueCheck
	 * @param purchase
	 */
	public void handlePurchase(Purchase purchase) {
		// Verify the purchase.
		// Ensure entitlement was not already granted for this purchaseToken.
		// Grant entitlement to the user.
		String purchaseData=purchase.getOriginalJson();
		// Only the first product id of a purchase is examined; one unknown to the inventory ends
		// that purchase as "VERIFYERR" before any signature check.
		if(syronorInventory.exists(purchase.getProducts().get(0))) {
			//SKUを所持している
			debugLog(purchase.getProducts().get(0));
		} else{
			//SKUを所持していない
			debugLog("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
			handlePurchaseCallback(purchase.getSkus().get(0),"VERIFYERR");
			return;
		}
		// A bad signature ends this purchase with "ERR", so it is neither consumed nor
		// acknowledged.
		if(!verifyValidSignature(purchase.getOriginalJson(),purchase.getSignature())){
			debugLog("Not purchase id");
			handlePurchaseCallback(purchase.getSkus().get(0),"ERR");
			return;
		}
		int purchaseState= purchase.getPurchaseState();
		//SKUを所持している
		// Acknowledge the purchase if it hasn't already been acknowledged

		debugLog("purchase.itemid="+purchase.getProducts().get(0)+":Token="+purchase.getPurchaseToken());

		if(purchaseState==Purchase.PurchaseState.PURCHASED) {
			// A positive consumable point marks a consumable; after a successful consume, item_Get
			// gets the points with no item id.
			if(syronorInventory.getConsumablePoint(purchase.getProducts().get(0))>0) {
				//消費
				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				debugLog("consumeAsync");
				billingClient.consumeAsync(consumeParams, new ConsumeResponseSkuListener(purchase.getProducts().get(0)) {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String sku, String outToken) {
						debugLog("onConsumeResponse:"+sku+":token="+outToken);
						int responseCode=billingResult.getResponseCode();
						if(responseCode==BillingResponseCode.OK){
							// Points are granted only on OK, but the result is recorded either way
							// so the queue always moves on.
							item_Get(syronorInventory.getConsumablePoint(sku),"","");
						}
						handlePurchaseCallback(sku,ResponseCodeCheck(responseCode));
					}
				});

			}else{
				// Zero marks a non-consumable; any other value, such as -1, is recorded as
				// "NON_PROCESS".
				if(syronorInventory.getConsumablePoint(purchase.getSkus().get(0))==0){
					//非消費の場合
					debugLog("acknowledgePurchase");
					// Only unacknowledged purchases are sent for acknowledgement;
					// already-acknowledged ones, as a restore returns, are granted at once with
					// "OK".
					if (!purchase.isAcknowledged()) {
						debugLog("購入が非承認");
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();

						billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseSkuIDListener(purchase.getSkus().get(0)) {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult,String SkuId) {
								debugLog("onAcknowledgePurchaseResponse:"+SkuId);
								int responseCode=billingResult.getResponseCode();
								if(responseCode==BillingResponseCode.OK){
									item_Get(0,SkuId,"");
								}
								handlePurchaseCallback(SkuId,ResponseCodeCheck(responseCode));
							}
						});
					}else {
						item_Get(0,purchase.getSkus().get(0),"");
						handlePurchaseCallback(purchase.getSkus().get(0),"OK");
					}
				}else{
					//なにかおかしい
					handlePurchaseCallback(purchase.getSkus().get(0),"NON_PROCESS");
				}
			}
		}else{
			// Pending and unspecified purchases grant nothing; only their state is recorded.
			if(purchaseState==Purchase.PurchaseState.PENDING) {
				debugLog("PENDING");
				handlePurchaseCallback(purchase.getSkus().get(0),"PENDING");
			}else if(purchaseState==Purchase.PurchaseState.UNSPECIFIED_STATE) {
				debugLog("UNSPECIFIED_STATE");
				handlePurchaseCallback(purchase.getSkus().get(0),"UNSPECIFIED_STATE");
			}
		}
	}

	public void handlePurchaseCallback(String skuId,String resCode) {
		if(purchaseErrMessage==null) purchaseErrMessage=new ArrayList<String>();
		// The entry combines id, result and the inventory's point value; for example, a consumable
		// "gem" worth 100 that was consumed gives "gem:OK:100".
		purchaseErrMessage.add(skuId+":"+resCode+":"+syronorInventory.getConsumablePoint(skuId));
		// Posting the next step instead of calling it directly lets the current call return first
		// and runs the next purchase on the main thread, even after an async consume or
		// acknowledge response.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handlePurchaseQueueCheck(purchaseQueue);
			}
		},0);
	}

	public void handlePurchaseList(List<Purchase> purchases) {
		// Starting a new batch replaces any queue and results left from an earlier batch.
		purchaseQueue=null;
		purchaseQueue=getQueuePurchaseList(purchases);
		purchaseErrMessage=null;
		handlePurchaseQueueCheck(purchaseQueue);
	}

	public void handlePurchaseQueueCheck(Queue<Purchase> q) {
		// Each call handles one purchase; handlePurchaseCallback, reached by every branch of
		// handlePurchase, triggers the next call until poll returns null.
		Purchase qp=q.poll();
		if(qp!=null) {
			handlePurchase(qp);
		}else {
			purchaseComplete(purchaseErrMessage);
		}
	}
	

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		debugLog("onPurchasesUpdated call");
		int responseCode=billingResult.getResponseCode();
		// A null purchase list with an OK code is also sent to ErrorChenk, which reports "OK"
		// through biillingError.
		if(responseCode==BillingResponseCode.OK && purchases != null){
			handlePurchaseList(purchases);
		}else {
			ErrorChenk(responseCode);
		}
	}

	/**
	 *Restore Item
	 */
	public void restoreRequest() {
		restoreRequest("");
	}
	/**
	 * saveDlItem is only logged; the query covers every in-app purchase the user owns.
	 */
	public void restoreRequest(String saveDlItem) {


		debugLog("restoreRequest call:saveDlItem="+saveDlItem);
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP)
						.build(),
				new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						List<Purchase> mPurchases;
						int responseCode=billingResult.getResponseCode();
						if(responseCode==BillingResponseCode.OK) {
							mPurchases=new ArrayList<Purchase>(purchases);
							if(!mPurchases.isEmpty()) {
								// The owner may clear state here (BillingV3Main resets its granted
								// items), and the list is checked again afterwards because the
								// callback receives the same list object.
								getGplayUserUnlockItem(mPurchases);
								if(!mPurchases.isEmpty()) {
									userPurchaselist=new ArrayList<Purchase>(mPurchases);
									// A restore then goes through the same queue as new purchases,
									// so owned items are verified and granted again.
									handlePurchaseList(userPurchaselist);
								}else{
									//なにもこなければ
									biillingError("NOTPAY");
								}
							}else{
								//なにもこなければ
								biillingError("NOTPAY");
							}
						}else {
							ErrorChenk(responseCode);
						}
					}
				}
		);

	}
}
