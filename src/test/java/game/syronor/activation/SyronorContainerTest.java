/*
 * Robolectric tests of SyronorContainer's activation flow, in which the activation query is
 * answered with a refusal. They check that init is refused off the main thread, which activity
 * each market starts, the refusal path's error, callbacks and dialog, the preference dialog and
 * its erase button, the support mail's text, and that a skip helper signed with another
 * certificate does not skip activation. The container keeps its state in statics, so each test
 * first resets them, and the callbacks are recorded in order in calls.
 */
package game.syronor.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Await;
import testsupport.StubServerTest;

public class SyronorContainerTest extends StubServerTest {
    /**
     * Each callback is recorded as text, so a test can compare both the order and the content of
     * the calls.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void resetContainer() throws Exception {
        // The container keeps its state in statics, which outlive a test here.
        for (String name : new String[] {"initialized", "androidCheck"}) {
            // Reflection is used because the fields are private statics; setting them to false
            // lets init run as if on a first start.
            Field field = SyronorContainer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Reset on its own line because the field is set directly rather than through reflection.
        SyronorContainer.syronorCallback = null;
    }

    private SyronorContainer init(SyronorContainer.Market market) {
        SyronorContainer container = SyronorContainer.getInstance();
        // Only onError and onFailed are overridden; every other callback keeps the container's own
        // behaviour.
        return container.init(activity, market, container.new SyronorCallback() {
            @Override
            protected void onError(ActivationError error) {
                calls.add("error " + error.code + " " + error.info);
            }

            @Override
            protected void onFailed(Activity failed) {
                calls.add("failed " + failed.getClass().getSimpleName());
            }
        });
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void initOnlyFromTheMainThread() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // init from a worker thread must throw a RuntimeException, and the call from the test
        // thread afterwards must return the singleton.
        Thread other = new Thread(() -> {
            try {
                SyronorContainer.getInstance().init(activity, SyronorContainer.Market.Android);
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        other.start();
        other.join();
        assertTrue(thrown.get() instanceof RuntimeException);
        assertEquals(SyronorContainer.getInstance(), SyronorContainer.getInstance().init(activity, SyronorContainer.Market.Android));
    }

    @Test
    public void androidModeIsRefused() {
        SyronorContainer container = init(SyronorContainer.Market.Android);
        container.authorize();
        Intent started = nextStarted();
        assertEquals(GActivation.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the test builds the activity from the recorded
        // intent itself.
        Robolectric.buildActivity(GActivation.class, started).setup();
        // The reply arrives on a background thread, so the test waits until both callbacks have
        // been recorded.
        Await.until(() -> calls.size() == 2);
        // Code 1 is REFUSED with the server's reply as info, and onError is recorded before
        // onFailed.
        assertEquals(Arrays.asList("error 1 NG:not licensed", "failed GActivation"), calls);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The neutral button is the failure dialog's contact button.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(1, SyronorContainer.getError().size());
        assertFalse(container.isAuthorized());
    }

    @Test
    public void syronorAndBothModesStartTheirActivities() throws Exception {
        init(SyronorContainer.Market.Syronor).authorize();
        Intent started = nextStarted();
        assertEquals(CActivation.class.getName(), started.getComponent().getClassName());
        assertEquals("GO", started.getStringExtra("ACTIVATION"));

        // Clears the statics so the next init is a fresh start in Both mode.
        resetContainer();
        SyronorContainer both = init(SyronorContainer.Market.Both);
        // In Both mode, successive authorize calls alternate between the Android and the Syronor
        // activity, starting with Android.
        both.authorize();
        assertEquals(GActivation.class.getName(), nextStarted().getComponent().getClassName());
        both.authorize();
        assertEquals(CActivation.class.getName(), nextStarted().getComponent().getClassName());
        both.authorize();
        assertEquals(GActivation.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void preferenceListsStoredValuesAndEraseWipesThem() {
        init(SyronorContainer.Market.Android);
        // Writes the values GActivation.accept would store, with an expiry one minute ahead, plus
        // the CActivation flag.
        ActivationActivity.prefs(activity).edit()
                .putString("GOOGLE_ACTIVATION_IS_OK", Utility.encode("TRUE"))
                .putString("GOOGLE_EXPIRES", Utility.encode(String.valueOf(System.currentTimeMillis() + 60000)))
                .putBoolean("SYRONOR_ACTIVATION_IS_OK", true).commit();
        // The ID is created here so the dialog can list it and the test can check that the erase
        // keeps it.
        String id = CActivation.getSyronorID(activity);
        assertTrue(GActivation.checkPreference(activity));
        AlertDialog dialog = SyronorContainer.showPreference(activity, activity);
        dialog.show();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(items.contains("Android:TRUE"));
        assertTrue(items.contains("SYRONOR:true"));
        assertTrue(items.contains("SyronorID:" + id));
        // The negative button erases the stored values; the main looper is idled so that work runs
        // before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(GActivation.checkPreference(activity));
        assertFalse(CActivation.checkPreference(activity));
        // The ID is not among the erased values, so the same ID comes back.
        assertEquals(id, CActivation.getSyronorID(activity));
    }

    @Test
    public void supportMailHasRecipientAndEveryError() {
        init(SyronorContainer.Market.Android);
        SyronorContainer.addError(new ActivationError(ActivationError.REFUSED, "NG:not licensed"));
        SyronorContainer.addError(new ActivationError(ActivationError.NO_ANSWER, "no answer"));
        SyronorContainer.sendMail();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.ka_mailbody)));
        // Each error is one line of code, a colon and the quoted info, in the order the errors
        // were added.
        assertTrue(text.contains("1:\"NG:not licensed\"\n2:\"no answer\"\n"));
    }

    /** A debug helper that asks to skip activation. */
    public static class SkipProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row whose keyword column asks to skip activation.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"keyword"});
            cursor.addRow(new Object[] {"debugDataShare.SyronorSkip"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void debugHelperOfAnotherSignatureDoesNotSkip() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "kemcodebug.game.providers";
        provider.packageName = "debug.helper";
        provider.name = SkipProvider.class.getName();
        PackageInfo helper = new PackageInfo();
        helper.packageName = "debug.helper";
        helper.providers = new ProviderInfo[] {provider};
        // The certificate differs from the app's, so the skip request must be ignored.
        helper.signatures = new Signature[] {new Signature("0102")};
        shadowOf(activity.getPackageManager()).installPackage(helper);
        Robolectric.buildContentProvider(SkipProvider.class).create(provider);

        SyronorContainer container = init(SyronorContainer.Market.Android);
        container.authorize();
        // Android activation still starts and the container stays unauthorized.
        assertEquals(GActivation.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(container.isAuthorized());
    }
}
