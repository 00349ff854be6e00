/*
 * Checks the consent store on a plain activity. Consent states are kept as "key:value#" entries in
 * save order. The saved form version string decides the language. The tests also cover the reset
 * flag and consentStateReset, which clears the states but keeps the version.
 */
package game.syronor.eula2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConsentSaveDataTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void saveReplacesEntryAndMovesItToTheEnd() {
        consentSaveData data = new consentSaveData(activity);
        data.SaveConsentState("a", "1");
        data.SaveConsentState("b", "2");
        assertEquals("a:1#b:2#", consentSaveData.GetConsentData(activity));
        data.SaveConsentState("a", "3");
        // Saving an existing key drops its old entry and appends the new one, so "a" moves after
        // "b".
        assertEquals("b:2#a:3#", consentSaveData.GetConsentData(activity));
        assertEquals("a:3", consentSaveData.GetConsentData(activity, "a"));
        // A new instance reads the same data, so states persist outside the object.
        assertEquals("b:2", new consentSaveData(activity).GetConsentState("b"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void languageFollowsTheSavedVersion() {
        consentSaveData data = new consentSaveData(activity);
        data.SaveConsentFormVersion("ja:1,en:1,fr:2");
        assertEquals("fr", consentSaveData.getLanguage(activity));
        data.SaveConsentFormVersion("ja:1,en:1");
        assertEquals("en", consentSaveData.getLanguage(activity));
        data.SaveConsentFormVersion("ja:1");
        assertEquals("ja", consentSaveData.getLanguage(activity));
    }

    @Test
    public void resetFlagAndStateReset() {
        assertFalse(consentSaveData.GetResetFlag(activity));
        consentSaveData.SaveResetFlagON(activity);
        assertTrue(consentSaveData.GetResetFlag(activity));
        consentSaveData.SaveResetFlagOFF(activity);
        assertFalse(consentSaveData.GetResetFlag(activity));

        consentSaveData data = new consentSaveData(activity);
        data.SaveConsentState("ja", "age=true");
        data.SaveConsentFormVersion("ja:1");
        consentSaveData.consentStateReset(activity);
        // After the reset, GetConsentData is empty while the version is kept unchanged.
        assertEquals("", consentSaveData.GetConsentData(activity));
        assertEquals("ja:1", consentSaveData.GetConsentVersion(activity));
    }
}
