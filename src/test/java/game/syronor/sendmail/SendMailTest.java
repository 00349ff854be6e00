/*
 * Robolectric tests of SendMail.dialog. Each test opens the dialog on a plain activity, clicks one
 * button, and checks the intent that the click started, read back from the activity's shadow.
 * showDialog runs the main looper before it takes the latest dialog, so a dialog that is posted
 * rather than shown at once is still found. click asserts that the button handled the click, runs
 * the looper, then takes the next started intent, so each call uses up one intent.
 */
package game.syronor.sendmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog showDialog() {
        SendMail.dialog(activity, "APPID", "");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sm_dialog_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private Intent click(AlertDialog dialog, int which) {
        assertTrue(dialog.getButton(which).performClick());
        ShadowLooper.idleMainLooper();
        // This gives null when the click started no activity, and the cancel case depends on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inquiryStartsMailWithAppFacts() {
        AlertDialog dialog = showDialog();
        assertEquals(activity.getString(R.string.sm_button_inquiry),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Intent mail = click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.sm_mail_body)));
        assertTrue(text.contains("Package:syronor.execreate.dragonprana\n"));
        // "APPID" is the second argument that showDialog passes to SendMail.dialog, so the mail
        // text carries back what the caller gave.
        assertTrue(text.contains("AppID:APPID\n"));
        assertTrue(text.contains("Version:1.1.3g\n"));
    }

    @Test
    public void faqOpensTheFaqPageAndCancelStartsNothing() {
        Intent faq = click(showDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(activity.getString(R.string.sm_faq_url), faq.getDataString());
        // A second, fresh dialog is opened for the cancel button, and a null intent means that
        // button started nothing.
        assertNull(click(showDialog(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void faqOpensFromANonActivityContext() {
        SendMail.dialog(activity.getApplicationContext(), "APPID", "");
        // Here the latest dialog is taken without running the looper first, unlike in showDialog.
        Intent faq = click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.sm_faq_url), faq.getDataString());
    }

    @Test
    public void pinnedIdResolvesByName() {
        // Checks that looking up the name sm_button_cancel at run time gives the same id as the R
        // constant.
        assertEquals(R.string.sm_button_cancel,
                activity.getResources().getIdentifier("sm_button_cancel", "string", activity.getPackageName()));
    }
}
