/*
 * Starts the launch activity that handles consent, and Play Pass when enabled, before the game.
 * App meta-data flags are set on the package info before each start. Each normal path must start
 * UnityPlayerActivity with FLAG_ACTIVITY_NO_HISTORY and finish the launch activity. With no
 * network, it shows an error dialog whose positive button finishes it instead.
 */
package game.syronor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayerActivity;

import game.syronor.kemcoadmob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UmpMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle metaData() {
        // Writes straight into Robolectric's package info, so flags set here are seen when the
        // activity reads its meta-data on start.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private umpMessageActivity start() {
        umpMessageActivity gate = Robolectric.buildActivity(umpMessageActivity.class).setup().get();
        // Idling runs the posted consent and restore steps, so any handoff has happened by the
        // time start returns.
        ShadowLooper.idleMainLooper();
        return gate;
    }

    private void assertHandedOn(umpMessageActivity gate) {
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Only the NO_HISTORY bit is tested, since other flags may be set as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(gate.isFinishing());
    }

    private int consentStatus() {
        return UserMessagingPlatform.getConsentInformation(app).getConsentStatus();
    }

    @Test
    public void plainStartHandsOnToTheGame() {
        assertHandedOn(start());
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, consentStatus());
    }

    @Test
    public void eeaTestModeShowsTheFormFirst() {
        metaData().putBoolean("syronorFundingChoicesTestMode", true);
        // Test mode with EEA geography makes the form show before handoff, leaving the consent
        // status OBTAINED.
        metaData().putBoolean("syronorFundingChoicesTestModeEEA", true);
        assertHandedOn(start());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consentStatus());
    }

    @Test
    public void noNetworkShowsTheErrorAndItsButtonFinishes() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        umpMessageActivity gate = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.err_not_access_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.err_not_access), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gate.isFinishing());
    }

    @Test
    public void playPassRestoreRunsFirstThenTheConsentCheck() {
        metaData().putBoolean("syronorPlayPassFlag", true);
        assertHandedOn(start());
        // The Play Pass restore leaves a PLAY_PASS_USE entry in the "SyronorBilling" preferences,
        // and the consent check still runs afterwards.
        assertTrue(app.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE).contains("PLAY_PASS_USE"));
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, consentStatus());
    }
}
