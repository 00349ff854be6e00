/*
 * Persists consent and privacy-policy data in a private SharedPreferences file named after the
 * package plus ".CONSENT_PARAMETERS". The static methods open that file on each call and read or
 * write single keys: the consent status string, form versions, per-language HTML pages and a reset
 * flag. An instance loads the status string once in its constructor, edits that copy through its
 * keyed save and delete methods, and writes the whole string back with a synchronous commit. The
 * status string holds entries of the form "k1:v1#k2:v2#", each ending in '#', found by key prefix.
 */
package game.syronor.eula2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import game.kemco.utility.DebugLog;
import game.kemco.utility.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class consentSaveData
{
    private static final String TAG = "consentSaveData";
    private Activity activity = null;
    private SharedPreferences consentStatus = null;
    /**
     * In-memory copy of the STATUS value, read only in the constructor; changes made by
     * consentStateReset or another instance are not seen here, and this instance's next save
     * writes its own copy back.
     */
    private String consentState = "";
    private static final String PARAMETERS = ".CONSENT_PARAMETERS";
    private static final String STATUS = "CONSENT_STATUS";
    private static final String VERSION = "CONSENT_VERSION";
    private static final String HTML = "CONSENT_HTML";
    private static final String PP_VERSION = "PP_VERSION";
    private static final String PP_HTML = "PP_HTML";
    /**
     * The full key appends the package name to this prefix, inside the same preferences file.
     */
    private static final String RESETKEY = "CONSENT_RESET_";

    /**
     * Reads straight from preferences, so it reflects the latest commit from any instance.
     */
    public static String GetConsentData(Activity activity) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getString(STATUS, "");
    }

    /**
     * Returns the first '#'-separated entry that begins with keyCode, or "" if none; the match is
     * by prefix, so keyCode "a" also matches "ab:1".
     */
    public static String GetConsentData(Activity activity, String keyCode) {
        String consentData = GetConsentData(activity);
        String arr[] = consentData.split("#");
        for( int w = 0; w < arr.length; w++ ) {
            if(arr[w].indexOf(keyCode) == 0){
                DebugLog.Log("consentSaveData","BINGO!! -->"+arr[w]);
                return arr[w];
            }
        }
        return "";
    }

    public static String GetConsentVersionData(Activity activity) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getString(VERSION, "");
    }

    public static String GetConsentVersion(Activity activity) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getString(VERSION, "");
    }

    /**
     * The locale language is kept as is except that zh in Taiwan or Hong Kong becomes "zh-Hant".
     * When a status is stored and no entry starts with that language, it falls back to "en", then
     * to "ja" without checking; with no stored status the locale language is returned unchanged.
     */
    public static String GetLanguageData(Activity activity) {
        Locale locale = system.getSystemLocal(activity);
        String language = locale.getLanguage();
        if( language.equals("zh") ) {
            String country  = locale.getCountry();
            if( country.equals("TW") || country.equals("HK") ) {
                language = "zh-Hant";
            }
        }
        DebugLog.Log("consentSaveData","1-language="+language);
        String consentData = GetConsentData(activity);
        if( consentData.equals("") ) {
            // No Language Setting.
        }else {
            String arr[] = consentData.split("#");
            if (!consentArrCheck(arr, language)) {
                language = "en";
                if (!consentArrCheck(arr, language)) {
                    language = "ja";
                }
            }
        }
        DebugLog.Log("consentSaveData","2-language="+language);
        return language;
    }

    public static String GetConsentPage(Activity activity, String language) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getString(HTML + "_" + language, "");
    }

    /**
     * True when any entry starts with language; no match gives false.
     */
    private static boolean consentArrCheck(String[] arr, String language){
        for( int w = 0; w < arr.length; w++ ) {
            if(arr[w].startsWith(language)){
                return true;
            }
        }
        return false;
    }

    /**
     * Blanks only the status string; versions, pages and the reset flag keep their values.
     */
    public static void consentStateReset(Activity activity){
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        String status = "";
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putString(STATUS, status);
        editor.commit();
    }

    public static String GetConsentPPVersionData(Activity activity) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getString(PP_VERSION, "");
    }

    public static String GetPPVersion(Activity activity) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getString(PP_VERSION, "");
    }

    public static String GetPPPage(Activity activity, String language) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getString(PP_HTML + "_" + language, "");
    }

    public static void SaveResetFlagON(Activity activity) {
        SaveResetFlag(activity, true);
    }

    public static void SaveResetFlagOFF(Activity activity) {
        SaveResetFlag(activity, false);
    }

    public static void SaveResetFlag(Activity activity, Boolean onOff) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putBoolean(RESETKEY + activity.getPackageName(), onOff);
        editor.commit();
    }

    /**
     * Reads false when the flag has never been saved.
     */
    public static Boolean GetResetFlag(Activity activity) {
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        return consentStatus.getBoolean(RESETKEY + activity.getPackageName(), false);
    }

    /**
     * Unlike GetLanguageData, this searches the stored consent version as a substring: the locale
     * language is kept if it occurs anywhere in it, otherwise "en" if that occurs, otherwise "ja".
     * An empty stored version gives "ja" for any non-empty locale language.
     */
    public static String getLanguage(Activity activity) {
        Locale locale = system.getSystemLocal(activity);
        String language = locale.getLanguage();
        if( language.equals("zh") ) {
            String country  = locale.getCountry();
            if( country.equals("TW") || country.equals("HK") ) {
                language = "zh-Hant";
            }
        }
        String consentVersion = GetConsentVersion(activity);
        if(consentVersion.indexOf(language) == -1){
            if(consentVersion.indexOf("en") == -1){
                language = "ja";
            }else{
                language = "en";
            }
        }
        return language;
    }





    public consentSaveData(Activity _activity){
        activity = _activity;

        // preferenceからのデータ取得方法
        consentStatus = activity.getSharedPreferences(this.activity.getPackageName() + PARAMETERS, Context.MODE_PRIVATE);
        consentState = consentStatus.getString(STATUS, "");
    }

    public void consentStateUpdate(String param){

    }

    /**
     * 【出力処理】
     * 同意状態の文字列をsharedPreferencesに保存・更新します.
     */
    private void SaveConsentState(String arg) {
                /*
                * 保存処理を記述します
                * 同期処理は.commit() 非同期処理は.apply()
                */
        String status = arg;
        DebugLog.Log("consentSaveData","update -->"+status);
        // commit writes synchronously, so the status is stored before the keyed save or delete
        // returns.
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putString(STATUS, status);
        editor.commit();
    }

    /**
     * Stored under HTML plus "_" plus the language, the same key GetConsentPage reads; language
     * "en" uses "CONSENT_HTML_en".
     */
    public void SaveConsentFormPage(String arg, String language) {
                /*
                * 保存処理を記述します
                * 同期処理は.commit() 非同期処理は.apply()
                */
        String KEY_CODE=HTML+"_"+language;
        DebugLog.Log("consentSaveData","KEY_CODE="+KEY_CODE);
        DebugLog.Log("consentSaveData","SaveConsentFormPage="+arg);
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putString(KEY_CODE, arg);
        editor.commit();
    }

    /**
     * Uses PP_HTML plus "_" plus the language, the key GetPPPage reads, e.g. "PP_HTML_en".
     */
    public void SavePPFormPage(String arg, String language) {
                /*
                * 保存処理を記述します
                * 同期処理は.commit() 非同期処理は.apply()
                */
        String KEY_CODE=PP_HTML+"_"+language;
        DebugLog.Log("consentSaveData","KEY_CODE="+KEY_CODE);
        DebugLog.Log("consentSaveData","SavePPFormPage="+arg);
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putString(KEY_CODE, arg);
        editor.commit();
    }

    /**
     * Overwrites the single version string that GetConsentVersion returns and getLanguage searches
     * for language codes.
     */
    public void SaveConsentFormVersion(String arg) {
                /*
                * 保存処理を記述します
                * 同期処理は.commit() 非同期処理は.apply()
                */
        DebugLog.Log("consentSaveData","SaveConsentFormVersion="+arg);
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putString(VERSION, arg);
        editor.commit();
    }

    public void SavePPFormVersion(String arg) {
                /*
                * 保存処理を記述します
                * 同期処理は.commit() 非同期処理は.apply()
                */
        DebugLog.Log("consentSaveData","SavePPFormVersion="+arg);
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putString(PP_VERSION, arg);
        editor.commit();
    }

    /**
     * Replaces the entry for keyCode in two commits: delConsentState strips every entry starting
     * with keyCode and saves, then "keyCode:arg" is appended and saved again. Trace with
     * consentState "a:1#b:0#" and SaveConsentState("a","2"): the delete leaves "b:0#", the split
     * gives ["b:0"], and the result is "b:0#a:2#".
     */
    public void SaveConsentState(String keyCode, String arg) {
        delConsentState(keyCode);

        // Splitting an empty status gives one empty element, which the loop below skips so no
        // stray '#' is written.
        String arr[] = consentState.split("#");
        List<String> b = new ArrayList<>(Arrays.asList(arr));
        b.add(keyCode+":"+arg);

        String status = "";
        DebugLog.Log("consentSaveData","save -->"+keyCode+":"+arg);
        for( int w = 0; w < b.size(); w++ ) {
            if(!b.get(w).equals("")) {
                status += b.get(w) + "#";
            }
        }

        DebugLog.Log("consentSaveData","update -->"+status);
        consentState = status;
        SaveConsentState(status);
    }

    /**
     * Removes every entry starting with keyCode, not just the first, and saves the rebuilt string
     * even when nothing matched; the return value tells whether anything was removed.
     */
    public Boolean delConsentState(String keyCode) {
        Boolean deleted = false;
        String arr[] = consentState.split("#");
        for( int w = 0; w < arr.length; w++ ) {
            DebugLog.Log("consentSaveData","consentState["+w+"]="+arr[w]);
            if(arr[w].indexOf(keyCode) == 0){
                DebugLog.Log("consentSaveData","BING!! -->"+arr[w]);
                arr[w] = "";
                deleted = true;
            }
        }
        String status = "";
        for( int w = 0; w < arr.length; w++ ) {
            if(!arr[w].equals("")) {
                status += arr[w] + "#";
            }
        }
        consentState = status;
        SaveConsentState(status);
        return deleted;
    }

    /**
     * True whenever an entry for param exists, whatever follows the colon; with the entry "a:0",
     * GetConsent("a") still returns true.
     */
    public Boolean GetConsent(String param){
        Boolean consentResult = false;
        String res = GetConsentState(param);
        if(res.indexOf(param) == 0){
            consentResult = true;
        }
        return consentResult;
    }

    /**
     * Stops at the first match, so when several entries share the prefix the earliest one is
     * returned.
     */
    public String GetConsentState(String keyCode){
        String res = "";
        String arr[] = consentState.split("#");
        for( int w = 0; w < arr.length; w++ ) {
            if(arr[w].indexOf(keyCode) == 0){
                DebugLog.Log("consentSaveData","BINGO!! -->"+arr[w]);
                res = arr[w];
                break;
            }
        }
        return res;
    }


}
