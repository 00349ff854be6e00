/*
 * Gates the start of the app behind Google User Messaging Platform consent. onCreate either runs a
 * Play Pass restore through SyronorBilling first or goes straight to cmpStart. cmpStart builds
 * request parameters from manifest meta-data and saved consent data, then asks for a consent info
 * update. If a form is available, loadForm shows it again and again while the status stays
 * REQUIRED; otherwise appStart launches the activity class named by the "AuthActivity" meta-data
 * entry and finishes this one. Errors end in a dialog that cannot be cancelled and whose only
 * button closes the activity.
 */
package game.syronor.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import game.syronor.billing.SyronorBilling;
import game.syronor.eula2.consentSaveData;
import game.syronor.kemcoadmob.R;

public class umpMessageActivity extends Activity {
    private static final String TAG = "umpMessageActivity";
    public static ConsentForm consentForm;
    public static Class<? extends Activity> bootActClass = null;
    private Activity activity;
    public static ConsentInformation consentInformation;
    public AlertDialog dialog;
    public static Class<?> startclazz = null;

    // 認識済みかチェックする
    public static boolean canRequestAds(Context current_activity) {
        if (UserMessagingPlatform.getConsentInformation(current_activity).canRequestAds()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run after onCreate has assigned activity, because the meta-data lookup and class
     * loading go through it.
     */
    private void cmpStart() {
        Intent intent = getIntent();
        ConsentRequestParameters params;

        boolean resetFlag = consentSaveData.GetResetFlag(this);
        String countryData = consentSaveData.GetConsentData(this, consentSaveData.getLanguage(this));

        String testID = "";
        String className = "";

        boolean testFlag = false;
        boolean eeaFlag = false;

        // Any exception here, such as a missing meta-data entry or an unknown class name, is
        // swallowed, so the flags keep whatever values were read before the failure (false if
        // nothing was read).
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            testFlag = metaData.getBoolean("syronorFundingChoicesTestMode", false);
            testID = metaData.getString("syronorFundingChoicesTestID");
            eeaFlag = metaData.getBoolean("syronorFundingChoicesTestModeEEA", false);
            className = metaData.getString("AuthActivity");
            startclazz = Class.forName(className, false, activity.getClassLoader());
        } catch (Exception e) {

        }

        // In test mode the debug geography is forced to EEA or disabled, the hashed device id from
        // meta-data is registered, and the under-age tag is always false.
        if (testFlag) {
            ConsentDebugSettings debugSettings;

            if (eeaFlag) {
                debugSettings = new ConsentDebugSettings.Builder(this)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(testID)
                        .build();

            } else {
                debugSettings = new ConsentDebugSettings.Builder(this)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
                        .addTestDeviceHashedId(testID)
                        .build();

            }

            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            // Outside test mode, the saved consent string for the current language sets the
            // under-age tag: a string containing "age=true" tags the user as not under age, and
            // any other string, including one without that key, tags them as under age.
            if (countryData.indexOf("age=true") > -1) {
                params = new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
            } else {
                params = new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(true)
                        .build();
            }
        }

        // ユーザーのEEA圏内、同意状況のチェック
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The saved reset flag is turned off before reset() so the stored consent is wiped once
        // and not on every launch; reset() relies on consentInformation having just been assigned
        // above.
        if (resetFlag) {
            consentSaveData.SaveResetFlagOFF(this.activity);
            reset();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // The update runs asynchronously, and the flow continues only inside one of the two
        // listeners below.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // When a form exists, loadForm decides from the consent status whether to
                        // show it; with no form the app starts at once.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            appStart();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // With NOT_REQUIRED or OBTAINED the app can start without network
                        // access; any other status shows an error.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
                                consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            appStart();
                        } else
                            formErrorMessage(formError.getErrorCode());
                    }
                });
    }

    /**
     * Turns the reset flag off on every path into the app, then resolves the start class again,
     * because the Play Pass path reaches here without cmpStart. finish() afterwards removes this
     * screen so the user cannot return to it.
     */
    public void appStart() {
        consentSaveData.SaveResetFlagOFF(this.activity);
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            startclazz = Class.forName(metaData.getString("AuthActivity"), false, activity.getClassLoader());
        } catch (Exception e) {

        }
        Intent newPlay = new Intent(activity, startclazz);
        newPlay.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(newPlay);
        finish();
    }

    public void close() {
        finish();
    }

    /**
     * Only one error dialog shows at a time: a call made while one is visible is ignored, so
     * repeated failures do not stack dialogs, and its single button is the only way to leave.
     */
    public void errorDialogView(String title, String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ump_end_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Uses the network-access message by default; only INTERNAL_ERROR and INVALID_OPERATION switch
     * to the UMP failure strings, so every other code shows the access message.
     */
    public void formErrorMessage(int errorCode) {
        int errTitle = R.string.err_not_access_title;
        int errMessage = R.string.err_not_access;

        switch (errorCode) {
            case FormError.ErrorCode.INTERNAL_ERROR:
            case FormError.ErrorCode.INVALID_OPERATION:
                errTitle = R.string.err_ump_Failure_title;
                errMessage = R.string.err_ump_Failure;
                break;
        }
        String err_ttl = getResources().getString(errTitle);
        String err_msg = getResources().getString(errMessage);

        errorDialogView(err_ttl, err_msg);
    }

    /**
     * The loaded form is kept in the static consentForm field. While the status is REQUIRED the
     * form is shown, and its dismissal calls loadForm again, so the loop ends only when the status
     * is something else and appStart runs.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        consentForm = form;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            form.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    // The dismissal error is ignored here; the reload checks the
                                    // status again.
                                    loadForm();
                                }
                            });
                        } else {
                            appStart();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        formErrorMessage(formError.getErrorCode());
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().setFormat(PixelFormat.TRANSLUCENT); // 透過
        setContentView(R.layout.ump_activity);

        // Both cmpStart and the billing callback read meta-data and start activities through this
        // field, so it must be set before either runs.
        activity = this;

        boolean playPassPlay = false;
        // PlayPass判定
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            playPassPlay = metaData.getBoolean("syronorPlayPassFlag", false);
        } catch (Exception e) {
            playPassPlay = false;
        }
        // With the Play Pass flag set, the restore runs first and onClose picks the path: an
        // active Play Pass skips consent and starts the app, otherwise the consent flow runs. Both
        // steps are posted with runOnUiThread so they run on the UI thread whichever thread calls
        // onClose.
        if (playPassPlay) {
            SyronorBilling kb;
            kb = new SyronorBilling(this, 0, true);
            SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
                @Override
                public void onClose() {
                    if (SyronorBilling.getPlayPassUse(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appStart();
                            }
                        });
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cmpStart();
                            }
                        });
                        return;
                    }
                }

                // Only onClose drives this screen; the other billing callbacks do nothing.
                public void onBillingStart() {
                }

                public void onBillingSuccess(String productId) {

                }

                public void onBillingFailed(String productId) {

                }
            });
            kb.requestRestoreAppStart();
        } else {
            cmpStart();
        }
    }

    // キー入力を無効化する
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super.onKeyDown, so the base Activity key
        // handling, back included, does not run here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the consent state held by UMP; consentInformation must already be assigned, which
     * cmpStart does before calling this.
     */
    public void reset() {
        consentInformation.reset();
    }
}
