/*
 * Connects the billing client wrapper to app code. The constructor builds an anonymous
 * googleBilling whose callbacks forward to this class's hooks (biillingError, initComplete,
 * purchaseComplete), and items it grants arrive in pay_result. pay_result compares the granted
 * items with dlContent, the items granted last, and drops a second grant of an already-held
 * non-consumable. Otherwise it stores the new items and calls item_Get. Both paths clear the
 * locally saved purchase flag and backup through savePreData. The hooks are empty here, so results
 * reach the app only through a subclass that overrides them.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import game.syronor.billing.SyronorBilling;
import game.syronor.billing.common.http.httpres;

import java.util.ArrayList;
import java.util.List;

public class BillingV3Main {

	private Activity act;
	private boolean http_flag;
	private String pacName;
	private String item = "";
	/**
	 * Comma-separated item ids from the last grant; pay_result uses it to spot a repeated
	 * non-consumable grant, and it is reset to "" when a restore lists the user's purchases.
	 */
	private String dlContent;
	private List<String> app_itemlist;
	private httpres http;
	public googleBilling googleBilling;
	static final String TAG = "BillingV3Main";

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 */
	public BillingV3Main(Activity activity, String content, List<String> itemlist) {
		act = activity;
		http_flag = true;
		dlContent = content;
		// Copied so later changes to the caller's list do not alter the product ids handed to
		// googleBilling.
		app_itemlist = new ArrayList<String>(itemlist);

		pacName = act.getPackageName();
		googleBilling=new googleBilling(act,app_itemlist) {
			public void biillingError(String err_code) {
				//エラーの種類を渡す
				Log.d("v3 biillingError","err_code="+err_code);
				Error(err_code);
			}
			public void getGplayUserUnlockItem(List<Purchase> unlockitem) {
				//Gplay登録の保留アイテムの一覧が取得できた
				Log.i(TAG, "getGplayUserUnlockItem");
				// A restore reports the full purchase list, so stored entitlements and dlContent
				// are cleared first; otherwise the restored non-consumables would match dlContent
				// and be dropped as repeats.
				SyronorBilling.clearEntitledItem(act.getApplicationContext());
				dlContent="";
			}
			public void initComplete(SyronorInventory inventory,List<ProductDetails> mySkuDetailsList) {
				//初期化完了
				//アプリ別処理
				init(inventory,mySkuDetailsList);
			}
			public void purchaseComplete(List<String> errList) {
				//pauchase終了
				Log.i(TAG, "purchaseComplete");				
				for(String err:errList){
					Log.i(TAG, err);
				}
				Complete(errList);
			}
			public void item_Get(int pointDigit,String sku,String developerPayload) {
				Log.d("item_Get","dlitem="+sku);

				pay_result(pointDigit, sku,developerPayload);
			}
		};		
	}

	/**
	 * 事前にローカルに保存してあるデータの処理
	 */
	public void pay_result() {

		// Replays a grant saved before the app stopped: the backup is a comma list where
		// "id=points" entries add points and bare entries are item ids.
		savePreData preData = new savePreData(act, pacName);
		String back = preData.resBackup();

		String[] item_cat = back.split(",", 0);
		String dlItem = "";
		int add_point = 0;
		for (String item : item_cat) {
			if (item.indexOf("=") != -1) {
				String[] point_cat = item.split("=", 0);
				int p = 0;
				try {
					// A non-numeric value counts as 0 points; for example, the backup
					// "a=100,b,c=x" gives add_point 100 and dlItem "b".
					p = Integer.parseInt(point_cat[1]);
				} catch (NumberFormatException e) {

				}
				add_point += p;
			} else {
				if (dlItem.equals("")) {
					dlItem += item;
				} else {
					dlItem += ("," + item);
				}
			}
		}

		pay_result(add_point, dlItem, "");

	}

	/**
	 * 支払い結果をもらう
	 * 
	 * @param pointDigit 桁数(コンシュニブルの時はポイント数、以外は０)
	 * @param sku	アイテム
	 * @param dl
	 */
	public void pay_result(int pointDigit, String sku, String dl) {

		// A repeat is a zero-point grant with no payload whose items all appear in dlContent; for
		// example, dlContent "a,b" and sku "b" is dropped, while sku "c" or any consumable grant
		// goes through.
		if (pointDigit == 0 && dlItemCheck(dlContent, sku)&&dl.equals("")) {
			//非コンシュニブルの2回目の券ゲット
			notBilling();
		} else {
			// Recorded before delivery so that the same grant, if it arrives again, fails the
			// check above.
			dlContent = sku;
			String[] sku_cat = sku.split(",", 0);
			String[] dl_cat = dl.split(",", 0);			
			http_flag = true;
			item_Get(pointDigit, sku_cat, sku, dl_cat);
		}
	}
	/**
	 * 課金キャンセルを通知
	 */
	public void not() {		
		notBilling();
	}

	public void get(int pointDigit, String[] sku, String dlContent, String[] developerPayload) {
		item_Get(pointDigit, sku, dlContent, developerPayload);
	}

	/**
	 * データ処理
	 * 
	 * @param pointDigit
	 * @param sku
	 * @param dlContent
	 * @param developerPayload
	 */

	public void item_Get(int pointDigit,String[] sku, String dlContent,String[] developerPayload) {

		savePreData chk = new savePreData(act, pacName);
		// Clears the saved flag and backup once the grant has been handled, so pay_result() will
		// not replay it.
		chk.savChackFlag(false);
		chk.savBackClear();

	}

	public void payInfo() {		
	}

	public void payInfo_error(String err) {
		http_flag = true;
		biillingError(err);
	}

	/**
	 * 支払い終了
	 */
	public void notBilling() {
		savePreData chk = new savePreData(act, pacName);
		chk.savChackFlag(false);
		chk.savBackClear();

	}

	public void start_Restore() {
		googleBilling.restoreRequest();
	}
	public void start_Billing(String billItem) {
		item = billItem;
		googleBilling.billingRequest(item);
	}
	
	public String getGplayItemList(String[] itemList) {
		return googleBilling.getGplayItemList(itemList);
	}

	/**
	 * 追加アイテムがすべて所持済みか判断する　追加アイテムが空か、すべて所持アイテムに含まれていればtrueを返す
	 * @param haveItem 所持アイテム
	 * @param addItem アイテム
	 * @return
	 */
	public boolean dlItemCheck(String haveItem, String addItem) {

		// Checked first: an empty request counts as already held even if nothing is held.
		if (addItem == null || addItem.equals("")) return true;
		if (haveItem == null || haveItem.equals("")) return false;

		boolean flag = true;
		String[] haveItems = haveItem.split(",", 0);
		String[] addItems = addItem.split(",", 0);

		// Each requested id must match some held id; for example, held "a,b" with request "c"
		// leaves flag false after both comparisons and stops the loop early.
		for (String mc : addItems) {
			if (!mc.equals("")) {
				for (String db : haveItems) {
					if (!db.equals("")) {
						if (mc.equals(db)) {
							flag = true;
							break;
						}
						flag = false;
					}
				}
				if (!flag) {
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * googleとのコネクションを切断
	 */
	public void googlebillingClientDisconnect() {
		// Checks for null because this can run before the wrapper exists or during teardown.
		if(googleBilling!=null)googleBilling.billingClientEndConnection();
	}

	/**
	 * まとめてエラー処理を行う
	 */

	public void Complete(List<String> errList) {
		// Complete, Error and init only pass results on to the overridable hooks below.
		purchaseComplete(errList);
	}
	public void Error(String err_msg) {
		biillingError(err_msg);
	}

	/**
	 * inapple初期化完了　googleBilling持ちのみコール
	 * @param inventory
	 * @param mySkuDetailsList 　商品情報が詰まってる　ローカライズできるっぽい
	 */
	public void init(SyronorInventory inventory, List<ProductDetails> mySkuDetailsList) {
		initComplete(inventory, mySkuDetailsList);
	}
	/**
	 * 初期化完了　アプリ別処理
	 */
	public void initComplete(SyronorInventory inventory,List<ProductDetails> mySkuDetailsList) {
	}
	
	/**
	 * 課金完了（サーバーID認証をしていない場合この判定はあやしい）googleBillingのみコール
	 */
	public void purchaseComplete(List<String> errList) {
		
	}


	/**
	 * int変換　数字でないときは-1
	 * 
	 * @param checkData
	 * @return
	 */
	public int payPoint_re(String checkData) {
		try {
			// Returns -1 for text that is not a number, so an input of "-1" cannot be told apart
			// from a failed parse.
			return Integer.parseInt(checkData);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * エラー処理
	 * @param string
	 */
	public void biillingError(String string) {
		
	}

}
