/*
 * Keeps one cross-promotion ad set per language. Parse turns a JSON document into a syronorAdData
 * that holds an id, an end time, the jump URL parts and a list of per-ad maps, plus a list of
 * Bitmaps. init restores the JSON and images stored in SharedPreferences; on first run it reads a
 * bundled asset JSON and its images from assets, then stores them. Later JSON goes through
 * updateParse or jsonImgList, which accept it only when its adid is numerically greater than the
 * current one. Callers pick an ad with randomAdIndex, read its fields by index, and build the
 * click URL after setSelectAdPacname.
 */
package game.syronor.kemcoad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class syronorAdManage {
	public static final String LANGUAGE_JA = "ja";
	public static final String LANGUAGE_EN = "en";

	/**
	 * Preference file scoped to language and package; it holds the JSON under SAVE_KEY and the
	 * Base64 image array under KEY_img.
	 */
	private SharedPreferences jsondata;
	private String KEY_AD = "";
	private String language = "";
	private String myPacname = "";
	private String selectPacname = "";
	private String tmpJson;
	// json書き出しデータ
	private final static String SAVE_KEY = "ADJSON";
	private final static String KEY_AD_BASE = "KEY_AD";

	// 広告保存
	private final static String KEY_img = "ADIMAGE";

	// jsonにキー値
	private static final String KEY_adplatform = "adplatform";
	private static final String KEY_adid = "adid";
	private static final String KEY_packagename = "packagename";
	private static final String KEY_imgurl = "imgurl";
	private static final String KEY_displaytime = "displaytime";
	private static final String KEY_closebtn = "closebtn";
	private static final String KEY_backgroundcolor = "backgroundcolor";
	private static final String KEY_weight = "weight";
	private static final String KEY_jumpurl = "jumpurl";
	private static final String KEY_utmsource = "utmsource";
	private static final String KEY_utmcampaign = "utmcampaign";
	private static final String KEY_adsource = "adsource";
	private static final String KEY_end = "end";
	// 広告データ
	private syronorAdData addata;


	private static final String DEFAULT_JA_JSON = "androidja.json";
	private static final String DEFAULT_EN_JSON = "androiden.json";
	private static final String DEFAULT_JA_TEST_JSON = "kemcoad_ja_test.json";
	private static final String DEFAULT_EN_TEST_JSON = "kemcoad_en_test.json";


	public syronorAdManage(Activity act, String language){
		init(act, false, language);
	}

	public syronorAdManage(Activity act, String language, boolean epilepsy){
		init(act, epilepsy, language);
	}

	/**
	 * Rebuilds the list written by saveArrayList: each array element is Base64 JPEG bytes, decoded
	 * and copied into a mutable ARGB_8888 Bitmap. Returns null when the key is missing or empty;
	 * on any failure it returns the images decoded so far instead of throwing.
	 */
	private static List<Bitmap> getArrayList( SharedPreferences prefs, String key ) {
		String json = prefs.getString( key, "" );

		List<Bitmap> result = null;
		if(!json.equals("")) {
			try {
				result = new ArrayList<Bitmap>();
				JSONArray ar = new JSONArray( json );
				for( int i = 0; i < ar.length(); ++i ) {
					String jsonImage = ar.getString( i );
					byte[] readByte = Base64.decode(jsonImage, Base64.DEFAULT);

					Bitmap bitmap = BitmapFactory.decodeByteArray(readByte, 0, readByte.length).copy(Bitmap.Config.ARGB_8888, true);
					result.add(bitmap);
				}
			} catch( Exception e ) {
				return result;
			}
		}
		return result;
	}

	/**
	 * Gives 0 when the range is out of bounds or the digits don't parse, so a malformed part
	 * compares as the smallest value.
	 */
	private int integerSubString(String key, int first, int last){
		int num = 0;
		try {
			num = Integer.parseInt(key.substring(first, last));
		}catch (Exception e){
			num = 0;
		}
		return num;
	}

	private boolean isNotNullOrZeroLength(String text) {
		if (null == text) {
			return false;
		}
		return 0 != text.length();
	}

	/**
	 * Each Bitmap is re-encoded as JPEG at quality 100 and then as Base64 text. The whole list is
	 * written as one JSON array string under key, and apply() writes it asynchronously.
	 */
	private static void saveArrayList( SharedPreferences prefs, String key, List<Bitmap> data ) {
		JSONArray ar = new JSONArray();
		for(int i = 0; i < data.size(); i++ ){
			Bitmap bitmap = data.get(i);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bytes = baos.toByteArray();
			String base64Image = Base64.encodeToString(bytes, Base64.DEFAULT);
			ar.put(base64Image);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( key, ar.toString() );
		editor.apply();
	}

	/**
	 * Returns null unless adid is exactly 8 characters and, when oldId is non-empty, strictly
	 * greater as an integer. For example, oldId "00000004" rejects adid "00000004" and accepts
	 * "00000005". The end value must match the yyyy-MM-dd HH:mm:ss digit pattern. A missing key or
	 * wrong type raises JSONException, which also yields null.
	 */
	public syronorAdData Parse(String inJson, String oldId){
		try {
			syronorAdData data = new syronorAdData();
			JSONObject jsonObject = new JSONObject(inJson);

			data.setAppid(  jsonObject.getString( KEY_adid ));
			if(!isNotNullOrZeroLength(data.getAppid())) return null;
			if(data.getAppid().length() != 8) return null;
			if(isNotNullOrZeroLength(oldId)){
				if(Integer.parseInt(data.getAppid()) <= Integer.parseInt(oldId)){
					//既存データより新しくない
					return null;
				}
			}
			//終了日の形式チェック
			String endTime    = jsonObject.getString( KEY_end );
			if(endTime == null || endTime.equals("")) return null;
			if(!endTime.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")){
				return null;
			}

			data.setPlatform( jsonObject.getString( KEY_adplatform ));
			data.setEndDay( endTime );
			data.setJumpurl(  jsonObject.getString( KEY_jumpurl ));
			data.setUtmsource(  jsonObject.getString( KEY_utmsource ));
			data.setUtmcampaign( jsonObject.getString( KEY_utmcampaign ));


			Map<String, Object> map;
			//各広告情報をArray形式で取得
			JSONArray addata_jsonArray = jsonObject.getJSONArray( KEY_adsource );

			// weighttotal sums only the entries kept after the own-package skip, so randomAdIndex
			// draws over exactly the list it walks.
			data.weighttotal = 0;
			int len = addata_jsonArray.length();
			for(int i = 0; i < len; i++){
				JSONObject    line      = addata_jsonArray.getJSONObject(i);
				String        imgpkg    = line.getString( KEY_packagename );
				//自身のpkgと取得広告pkgが一緒ならスキップ
				if(imgpkg.equals(myPacname)) continue;
				map = new HashMap<>();

				//広告パッケージ名
				map.put( KEY_packagename, imgpkg );
				//広告画像url
				map.put( KEY_imgurl, line.getString( KEY_imgurl   ));
				//広告の表示時間
				map.put( KEY_displaytime, line.getInt( KEY_displaytime ));
				map.put( KEY_closebtn, line.getString( KEY_closebtn ));
				//広告背景色
				map.put( KEY_backgroundcolor, line.getString(KEY_backgroundcolor));
				//広告の表示比重
				int weight = line.getInt( KEY_weight );
				data.weighttotal += weight;
				map.put( KEY_weight, weight);

				data.setAddata(map);
			}
			tmpJson = inJson;
			return data;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns true while the ad set is still valid. Both values are reduced to 14 digits
	 * (yyyyMMddHHmmss) and compared in three slices: the year, then digits 4–8 (month and day
	 * together), then digits 8–14 (time). A length mismatch counts as still valid, and equal
	 * timestamps return false.
	 */
	public boolean endDayCheck(){
		String endDay      = addata.getEndDay().replaceAll("[^0-9]", "");
		String nowDay      = getNowDate();
		if(endDay.length() != nowDay.length()) return true;
		int endDayYear  = integerSubString( endDay, 0, 4);
		int nowDayYear  = integerSubString( nowDay, 0, 4);
		if(endDayYear > nowDayYear) return true;
		if(endDayYear == nowDayYear) {
			int endDayMon = integerSubString(endDay, 4, 8);
			int nowDayMon = integerSubString(nowDay, 4, 8);
			if(endDayMon > nowDayMon) return true;
			if(endDayMon == nowDayMon) {
				int endDayDay = integerSubString(endDay, 8, 14);
				int nowDayDay = integerSubString(nowDay, 8, 14);
				if (endDayDay > nowDayDay) return true;
			}
		}
		return false;
	}

	/**
	 * 0 when the data holds no list.
	 */
	public int getAdDataLength(){
		if(addata.getAddataList() != null) {
			return addata.getAddataList().size();
		}else{
			return 0;
		}
	}

	public Bitmap getAdImage(int index){
		return addata.getAdImg(index);
	}

	public List<Bitmap> getAdImageList(){
		return addata.getAdImgList();
	}


	public String getAdid(){
		if(isNotNullOrZeroLength(addata.getAppid())) return addata.getAppid();
		return "";
	}

	public String getBackGroundColor(int index){
		Map<String, Object> data = addata.getAddata(index);
		return (String)data.get(KEY_backgroundcolor);
	}

	public String getCloseBtn(int index){
		Map<String, Object> data = addata.getAddata(index);
		return (String)data.get(KEY_closebtn);
	}

	public int getDisplayTime(int index){
		Map<String, Object> data = addata.getAddata(index);
		return (int)data.get(KEY_displaytime);
	}

	public String getImagePacname(int index){
		Map<String, Object> data = addata.getAddata(index);
		return (String)data.get(KEY_packagename);
	}

	public String getImageUrl(int index){
		Map<String, Object> data = addata.getAddata(index);
		return (String)data.get(KEY_imgurl);
	}

	/**
	 * Raw JSON last stored by saveJson, or "" before any save.
	 */
	public String getJson(){
		return jsondata.getString( SAVE_KEY, "");
	}

	/**
	 * Appends tracking parameters to the jump URL without encoding them. packagename is whatever
	 * setSelectAdPacname last stored, or "" if it was never called.
	 */
	public String getJumpurl(){
		return addata.getJumpurl()+
				"?utmsource="+addata.getUtmsource()+
				"&utmcampaign="+addata.getUtmcampaign()+
				"&packagename="+selectPacname+
				"&adplatform="+addata.getPlatform();
	}

	public String getNowDate(){
		//現在日付の取得
		final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		final Date date = new Date(System.currentTimeMillis());
		return df.format(date);
	}

	public int getWeight(int index){
		Map<String, Object> data = addata.getAddata(index);
		return (int)data.get(KEY_weight);
	}


	/**
	 * Preferences are named KEY_AD plus language plus package, so each language keeps its own JSON
	 * and images. Stored JSON takes priority; an asset is chosen only when nothing is stored.
	 */
	public void init(Activity act, boolean epilepsy, String language){
		this.language = language;
		KEY_AD = KEY_AD_BASE+language;
		jsondata = act.getSharedPreferences(KEY_AD+act.getPackageName(), Context.MODE_PRIVATE);
		myPacname = act.getPackageName();

		//前回のjson取得
		String oldjson = getJson();
		if(isNotNullOrZeroLength(oldjson)) {
			addata = Parse(oldjson, "");
			addata.setAdImgList(loadAdImageList());
			return;
		}

		//初期json設定、テストフラグで切り替え
		String defaultJson = DEFAULT_EN_JSON;
		if(epilepsy){
			defaultJson = DEFAULT_EN_TEST_JSON;
		}
		if(this.language.equals(LANGUAGE_JA)){
			defaultJson = DEFAULT_JA_JSON;
			if(epilepsy){
				defaultJson = DEFAULT_JA_TEST_JSON;
			}
		}

		BufferedReader reader = null;
		try {
			//assetsフォルダ内のjsonを取得
			InputStream in = act.getResources().getAssets().open( defaultJson );
			reader = new BufferedReader(new InputStreamReader(in));

			StringBuilder builder = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			String defaultJsonData = builder.toString();
			reader.close();

			addata = Parse(defaultJsonData, "");
			if(null == addata) return;

			// Each image is loaded from assets by the part of its URL after the last "/".
			for(int i = 0; i < getAdDataLength(); i++){
				String url = getImageUrl(i);
				String fname = url.substring(url.lastIndexOf("/")+1);
				Bitmap bitmap = BitmapLoader.getBitmapFromAsset(act, fname);
				addata.setAdImg(bitmap);
			}
			// Saving here makes the next init take the stored-JSON path instead of re-reading
			// assets. An IOException is swallowed, so addata stays unset if it happens before
			// Parse.
			saveData(defaultJsonData);
		} catch (IOException e) {
		}
	}


	/**
	 * Parses against the current adid, so only a newer JSON yields its image URLs. Returns null,
	 * not an empty list, when the JSON is rejected or lists no ads. The parsed data is not applied
	 * to addata.
	 */
	public List<String> jsonImgList(String jsonData){
		List<String> imgList = new ArrayList<>();
		syronorAdData data = Parse(jsonData, getAdid());
		if(data != null){
			List<Map<String, Object>> addata = data.getAddataList();
			for(int i = 0; i < addata.size(); i++ ){
				String imgurl = (String) addata.get(i).get(KEY_imgurl);
				imgList.add(imgurl);
			}
			if(imgList.size() > 0) {
				return imgList;
			}
		}
		return null;
	}

	public List<Bitmap> loadAdImageList(){
		return getArrayList(jsondata, KEY_img);
	}

	/**
	 * Weighted pick: a random number in [0, weighttotal) falls into one entry's cumulative band.
	 * With weights 3 and 1 the total is 4; draws 0–2 give index 0 and draw 3 gives index 1.
	 * Returns 0 when weighttotal is 0 or below.
	 */
	public int randomAdIndex(){
		if(addata.weighttotal > 0) {
			int targetNo = new Random().nextInt(addata.weighttotal);
			int rcnt = 0;
			for (int i = 0; i < getAdDataLength(); i++) {
				int no = getWeight(i);
				if (targetNo >= rcnt && targetNo < rcnt + no) {
					return i;
				}else{
					rcnt+=no;
				}
			}
		}
		return 0;
	}

	public void saveAdImageList(List<Bitmap> data){
		saveArrayList(jsondata, KEY_img, data);
	}

	/**
	 * Null or empty JSON is ignored. Otherwise both the JSON and the current in-memory image list
	 * are stored, so the images should be set first.
	 */
	public void saveData(String inJson){
		if(isNotNullOrZeroLength(inJson)) {
			saveJson(inJson);
			saveAdImageList(getAdImageList());
		}
	}

	public void saveJson(String inJson){
		SharedPreferences.Editor editor = jsondata.edit();
		editor.putString( SAVE_KEY, inJson );
		editor.apply();
	}

	public void setAdImageList(List<Bitmap> data){
		addata.setAdImgList(data);
	}

	public void setAdimage(Bitmap image) {
		addata.setAdImg(image);
	}

	public void setSelectAdPacname(String name){
		selectPacname = name;
	}

	/**
	 * Replaces the current data only when Parse accepts a newer adid, and nothing is saved; the
	 * result is true either way.
	 */
	public boolean updateParse(String inJson){
		syronorAdData adata = Parse(inJson, addata.getAppid());
		if(adata != null) addata = adata;
		return true;
	}


}
