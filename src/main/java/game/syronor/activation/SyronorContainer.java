/*
 * Keeps activation state for the whole process in static fields and sends the player to one of two
 * activation screens. Callers must first run init on the UI thread, which stores the context,
 * market choice, callback, a fresh error list and a Handler. After that, authorize uses the market
 * choice and the androidCheck flag to start either the CActivation or the GActivation activity,
 * and isAuthorized asks the matching class's checkPreference for the saved result. A debug helper
 * provider signed like this app, or the Disabled market, bypasses both screens. Errors go to the
 * callback through addError and are listed in the support mail built by sendMail.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Singleton whose state is nearly all static, so the instance and static methods share one
 * context, market and error list; only mTstoreCheck and flag are per instance.
 */
public class SyronorContainer {
    private static final String TAG = "SyronorContainer";
    public static final String OTHER_AUTH_ENABLED = "OTHER_AUTH_ENABLED";
    public static final String KDDI_AUTH_ENABLED = "KDDI_AUTH_ENABLED";
    private static final String SYRONOR_AUTH_ENABLED = "SYRONOR_AUTH_ENABLED";
    private static final String GOOGLE_AUTH_ENABLED = "GOOGLE_AUTH_ENABLED";
    private static final String YAHOO_AUTH_ENABLED = "YAHOO_AUTH_ENABLED";
    /**
     * Created on first use by getInstance.
     */
    private static SyronorContainer instance = null;
    /**
     * Context given to init; supplies the package name, preferences and the context used to start
     * activities, and stays null until init runs.
     */
    private static Context target = null;
    /**
     * Starts as the init context and can be replaced by setReturnTo; onSuccessDialog relaunches
     * this object's class once activation succeeds.
     */
    private static Context returnTo = null;
    private static boolean initialized = false;
    /**
     * authorize sets this to true when it opens GActivation and to false when it opens
     * CActivation; under Both it decides which screen the next call opens, and isAuthorized counts
     * the Android result only while it is true.
     */
    private static boolean androidCheck = false;
    /**
     * Null until init or clearError assigns a list.
     */
    private static ArrayList<ActivationError> errors = null;
    private static Market marketType;
    /**
     * Reset to false by init and by the reactivate button.
     */
    public static boolean opened = false;
    /**
     * Receives errors and dialog outcomes; init installs a default instance only when none has
     * been set.
     */
    public static SyronorCallback syronorCallback = null;
    /**
     * Created in init on the main thread, so the no-argument constructor binds it to the main
     * looper.
     */
    private static Handler handler = null;
    /**
     * Cleared by the success and failure dialog callbacks.
     */
    private static boolean showDebugCheck = false;
    /**
     * Starts at 0 and has package visibility, so other classes in the package can set it;
     * getLastContactTime exposes it.
     */
    static long lastContactTime = 0L;
    public boolean mTstoreCheck = false;
    boolean flag = false;

    public long getLastContactTime() {
        return lastContactTime;
    }

    private SyronorContainer() {
    }

    /**
     * Needs target from init. For example, Auto with package "a.teikoku.b" gives Syronor, while
     * Auto with "a.b" gives Android.
     */
    private Market checkMarket() {
        String packageName = target.getPackageName();
        // Auto resolves by package name: names containing "teikoku" use the Syronor flow, all others
        // use Android. A null or unknown market maps to Disabled.
        if (marketType == Market.Android || marketType == Market.Auto && !packageName.contains("teikoku")) {
            return Market.Android;
        } else if (marketType == Market.Syronor || marketType == Market.Auto && packageName.contains("teikoku")) {
            return Market.Syronor;
        } else if (marketType == Market.Disabled) {
            return Market.Disabled;
        } else if (marketType == Market.Both) {
            return Market.Both;
        } else {
            return Market.Disabled;
        }
    }

    /**
     * Authority of the debug helper's provider; the query URI adds "/status" to it.
     */
    private static final String AUTHORITY = "kemcodebug.game.providers";

    // Asks the debug helper app's content provider whether activation should be skipped.
    private boolean checkDebugApp() {
        Log.d(TAG, "checkApp");

        // authorize and isAuthorized both call this, possibly before init, so a null target
        // returns false instead of throwing.
        if (target == null) { Log.d(TAG, "デバッグアプリのチェック中targetがnullです"); return false; }

        try {
            PackageManager packageManager = target.getPackageManager();
            // Null when no installed package declares this authority.
            ProviderInfo providerInfo = packageManager.resolveContentProvider(AUTHORITY, 0);
            if (providerInfo == null) {
                Log.d(TAG, "checkApp is not installed.");
                return false;
            }
            // A provider from a package whose signature does not match this app's is ignored, so
            // only a helper signed with the same key can skip activation.
            if (packageManager.checkSignatures(target.getPackageName(), providerInfo.packageName)
                    != PackageManager.SIGNATURE_MATCH) {
                Log.d(TAG, "checkApp signature does not match.");
                return false;
            }
        } catch (Exception e) { Log.e(TAG, "e:" + e.getMessage()); return false; }

        ContentResolver conResolver = target.getContentResolver();
        Uri uri = Uri.parse("content://".concat(AUTHORITY).concat("/status"));
        // try-with-resources closes the cursor; the query gives null when the provider cannot be
        // reached.
        try (Cursor fbCursor = conResolver.query(uri, null, null, null, null)) {
            if (fbCursor == null) {
                Log.d(TAG, "checkApp is not installed.");
            } else {
                Log.d(TAG, "checkApp is installed. Cursor count: " + fbCursor.getCount());
                if (fbCursor.moveToFirst()) {
                    int keyWordIndex = fbCursor.getColumnIndex("keyword");
                    if (keyWordIndex != -1) {
                        // True only when the first row's keyword column holds exactly this string;
                        // a missing column or any other value gives false, and a null value throws
                        // inside the try and also ends in false.
                        return fbCursor.getString(keyWordIndex).equals("debugDataShare.SyronorSkip");
                    }
                }
            }
        } catch (Exception e) { Log.e(TAG, "e:" + e.getMessage()); }

        return false;
    }

    /**
     * Runs synchronized on the instance. Once initialized, every later call returns the existing
     * instance and ignores its context and market arguments; a call from a thread other than the
     * main one throws before any state changes.
     */
    public SyronorContainer init(Context context, game.syronor.activation.SyronorContainer.Market market) {
        synchronized (this) {
            if (initialized) {
                return instance;
            } else if (!Thread.currentThread().equals(context.getMainLooper().getThread())) {
                throw new RuntimeException(
                        "initメソッドはUIThreadからしか呼べません！"
                                + "onCreateなどUIのスレッドから呼ぶようにして、"
                                + "AsyncTaskやOpenGLのスレッドからは呼ばないでください！"
                                + "called from wrong thread exception." );
            } else {
                target = context;
                returnTo = context;
                initialized = true;
                marketType = market;
                // A fresh list drops any errors recorded before init.
                errors = new ArrayList();
                androidCheck = false;
                opened = false;
                // Keeps a callback that the three-argument init already installed.
                if (SyronorContainer.syronorCallback == null)
                    SyronorContainer.syronorCallback = new SyronorCallback();

                SyronorContainer.handler = new Handler();

                return getInstance();
            }
        }
    }

    /**
     * The callback is replaced even when the container is already initialized, because the
     * assignment comes before init's check; passing null lets init install the default.
     */
    public synchronized SyronorContainer init(Context context, game.syronor.activation.SyronorContainer.Market market, SyronorContainer.SyronorCallback callback) {
        syronorCallback = callback;
        return this.init(context, market);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized SyronorContainer getInstance() {
        if (instance == null) {
            instance = new SyronorContainer();
        }
        return instance;
    }

    public static String getSyronorID() {
        // Uses the context stored by init.
        return CActivation.getSyronorID(target);
    }

    public static String getSyronorID(final Context targetContext) {
        return CActivation.getSyronorID(targetContext);
    }

    public static Context getTarget() {
        // Throws NullPointerException before init because target is still null.
        return target.getApplicationContext();
    }

    private static Context getReturnTo() {
        return returnTo;
    }

    /**
     * Lets the caller choose which activity class onSuccessDialog reopens.
     */
    public static void setReturnTo(final Activity activity) {
        SyronorContainer.returnTo = activity;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Market getMarketType() {
        return marketType;
    }

    /**
     * Disabled or the debug skip gives true. Android, or Auto without "teikoku", gives true only
     * when androidCheck is set and GActivation's preference passes; otherwise it falls through to
     * false. Under Both, the non-short-circuit | always evaluates both checkPreference calls, e.g.
     * a failing Android check with a passing CActivation check still returns true. Any exception,
     * including a null target before init, returns false.
     */
    public boolean isAuthorized() {
        try {
            String packageName = target.getPackageName();
            if (marketType == Market.Disabled || checkDebugApp())
                return true;
            else if (marketType == Market.Android || marketType == Market.Auto && !packageName.contains("teikoku")) {
                if (SyronorContainer.androidCheck) {
                    return GActivation.checkPreference(target);
                }
            } else if (marketType == Market.Syronor || marketType == Market.Auto && packageName.contains("teikoku"))
                return CActivation.checkPreference(target);
            else if (marketType == Market.Both)
                return (GActivation.checkPreference(target) && SyronorContainer.androidCheck)
                        | CActivation.checkPreference(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void querySyronorCount(final Activity activity) { }

    /**
     * The callback is told first, then the error is added to the list sent by sendMail.
     */
    public static void addError(final ActivationError activationError) {
        if (SyronorContainer.syronorCallback != null) {
            SyronorContainer.syronorCallback.onError(activationError);
        }
        SyronorContainer.errors.add(activationError);
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions; before init it
     * returns a new empty list that nothing else holds.
     */
    public static final ArrayList<ActivationError> getError() {
        if (SyronorContainer.errors == null) {
            return new ArrayList();
        }
        return SyronorContainer.errors;
    }

    /**
     * Replaces the list instead of emptying it, so a list returned earlier by getError keeps its
     * old entries.
     */
    public static void clearError() {
        SyronorContainer.errors = new ArrayList();
    }

    /**
     * Builds a report with the mail body resource, app, device, OS, time, locale, market setting,
     * installer, network state and each error as code:"info"; if any step throws, the exception
     * text is appended and the mail still goes out with what was built so far.
     */
    protected static void sendMail() {
        final StringBuffer sb = new StringBuffer();
        try {
            sb.append(target.getString(R.string.ka_mailbody));
            if (target != null)
                sb.append("App:").append(target.getPackageName()).append("\n");
            sb.append("Brand:").append(Build.BRAND).append("\n");
            sb.append("Device:" + Build.MODEL + "\n");
            sb.append("OS:" + Build.VERSION.RELEASE + "\n");
            sb.append("Time:" + Utility.timeToString(target, System.currentTimeMillis()) + "\n");
            sb.append("Language:" + Locale.getDefault() + "\n");
            sb.append("Init:" + SyronorContainer.marketType + "\n");
            if (target != null) {
                sb.append("Market:" + target.getPackageManager().getInstallerPackageName(target.getPackageName()) + "\n");

                if (Utility.hasSuperUser(target))
                    sb.append("SuperUser:" + "Unknown" + "\n");
                if (Utility.checkSignature(target))
                    sb.append("Signature:" + "Unknown" + "\n");
            }
            sb.append("\n");
            sb.append("3G:" + Utility.get3G(target) + "\n");
            sb.append("wifi:" + Utility.getWifi(target) + "\n");
            for (final ActivationError activationError : SyronorContainer.errors) {
                sb.append(activationError.code + ":\"" + activationError.info + "\"" + "\n");
            }
        } catch (Exception e) {
            sb.append(e.toString());
        }
        // SENDTO with a mailto: URI limits the choice of apps to mail clients.
        final Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[] { "support@mail.example" });
        intent.putExtra("android.intent.extra.SUBJECT", target.getString(R.string.ka_mailtitle));
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        intent.setFlags(268435456);
        getTarget().startActivity(intent);
    }

    /**
     * Throws if init has not run. Any RuntimeException while reading preferences or building the
     * dialog is logged and gives null, so callers must check the result.
     */
    public static AlertDialog showPreference(final Context savedata, Activity activity) {
        if (!isInitialized()) {
            throw new IllegalStateException("initialize SyronorContainer first.");
        }
        try {
            final SharedPreferences sharedPreferences = savedata.getSharedPreferences("syronorPref", 0);
            final ArrayList<String> list = new ArrayList<>();
            // Defaults are passed through encode so that decode can be applied to stored and
            // missing values alike. SYRONOR_ID and SYRONOR_ACTIVATION_IS_OK are read without decoding.
            final long long1 = Long.parseLong(Utility.decode(sharedPreferences.getString("GOOGLE_EXPIRES", Utility.encode(String.valueOf(Long.MAX_VALUE)))));
            final Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(long1);
            DateFormat.getDateFormat(savedata).setCalendar(instance);
            list.add("Android:" + Utility.decode(sharedPreferences.getString("GOOGLE_ACTIVATION_IS_OK", Utility.encode("FALSE"))));
            list.add("SYRONOR:" + sharedPreferences.getBoolean("SYRONOR_ACTIVATION_IS_OK", false));
            list.add("IMEI(Android):" + Utility.decode(sharedPreferences.getString("GOOGLE_IMEI", Utility.encode("--------"))));
            list.add("IMSI(Android):" + Utility.decode(sharedPreferences.getString("GOOGLE_IMSI", Utility.encode("--------"))));
            list.add("IMEI(au/docomo):" + Utility.decode(sharedPreferences.getString("SYRONOR_IMEI", Utility.encode("--------"))));
            list.add("IMSI(au/docomo):" + Utility.decode(sharedPreferences.getString("SYRONOR_IMSI", Utility.encode("--------"))));
            list.add("SyronorID:" + sharedPreferences.getString("SYRONOR_ID", "---------"));
            return new AlertDialog.Builder(activity).setTitle("Validation Complete!!")
                    .setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int n) {
                        }
                    }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int n) {
                            // OK finishes target only when the init context is an Activity.
                            if (target instanceof Activity) {
                                final Activity activity = (Activity) target;
                                activity.finish();
                            }
                        }
                    }).setNeutralButton("再認証", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int n) {
                            // Reactivate erases both stored results, resets the in-memory flags
                            // and errors, and calls authorize again; since androidCheck is now
                            // false, under Both the GActivation screen opens first.
                            GActivation.removePreference(savedata);
                            CActivation.removePreference(savedata);
                            errors = new ArrayList<>();
                            androidCheck = false;
                            opened = false;
                            if (isInitialized()) {
                                getInstance().authorize();
                            }
                        }
                    }).setNegativeButton("消去", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int n) {
                            // Erase removes only the stored results; errors and flags in memory
                            // stay as they are.
                            GActivation.removePreference(savedata);
                            CActivation.removePreference(savedata);
                        }
                    }).create();
        } catch (RuntimeException ex) {
            Log.e("show pref", ex.toString());
            return null;
        }
    }

    /**
     * The debug skip and Disabled return before the init check, so they never throw. Under Both,
     * calls alternate: the first call (androidCheck false) opens GActivation and sets it true, and
     * the next call opens CActivation and sets it false.
     */
    public void authorize() {
        if (checkDebugApp() || marketType == Market.Disabled)
            return;
        else if (!initialized) {
            throw new IllegalStateException("Initialize this class with init method.");
        }
        String packageName = target.getPackageName();

        if (marketType == Market.Syronor || marketType == Market.Auto && packageName.contains("teikoku") || marketType == Market.Both && SyronorContainer.androidCheck) {
            clearError();
            androidCheck = false;
            final Intent intent = new Intent(target, CActivation.class);
            // CActivation is started with the extra ACTIVATION=GO; GActivation below gets no
            // extra.
            intent.putExtra("ACTIVATION", "GO");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(268435456);
            target.startActivity(intent);
        } else if (marketType == Market.Android ||
                marketType == Market.Auto && !packageName.contains("teikoku") ||
                marketType == Market.Both && !SyronorContainer.androidCheck) {
            clearError();
            androidCheck = true;
            final Intent intent2 = new Intent(target, GActivation.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent2.setFlags(268435456);
            target.startActivity(intent2);
        }
    }

    /**
     * Auto picks Syronor or Android from the package name; Both alternates between the two screens
     * on each authorize call.
     */
    public enum Market {
        Android, Syronor, Auto, Disabled, Both;

        private Market() {
        }
    }
    /**
     * Inner non-static class, so each instance belongs to a SyronorContainer. Most methods do
     * nothing, and subclasses override the ones they need.
     */
    public class SyronorCallback {
        protected void onError(final ActivationError activationError) {
        }

        protected void onFailed(final Activity activity) {
        }

        protected void onFailedDialog(final Activity activity) {
            // Sends the task to the background instead of finishing the activity.
            SyronorContainer.showDebugCheck = false;
            activity.moveTaskToBack(true);
        }

        protected void onFatal(final Exception ex) {
        }

        protected void onSuccess(final Activity activity) {
        }

        /**
         * Reopens the returnTo activity class and finishes the activation activity; if the
         * container is not initialized, it logs and moves the task to the background.
         */
        protected void onSuccessDialog(final Activity activity) {
            SyronorContainer.showDebugCheck = false;
            if (SyronorContainer.isInitialized()) {
                final Intent intent = new Intent(activity, getReturnTo().getClass());
                intent.setFlags(268435456);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Log.e("SyronorContainer", "呼び出し元のクラスに戻れません。Activityスタックが空になっていないか、またinitされているか確認してください。");
                activity.moveTaskToBack(true);
            }
        }

        protected void onErrorDialog(final Activity activity) {
        }
    }
}
