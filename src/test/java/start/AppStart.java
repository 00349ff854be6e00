/*
 * Launches the app from its launcher intent under Robolectric while the stub server runs, then
 * keeps running the main looper. It prints each started activity, each newly shown AlertDialog
 * and, through ShadowLog, the log. Intents with a component are built and set up, so the starts
 * and dialogs they cause are picked up on later passes; intents without one, such as a URL view,
 * are only printed. Each such event restarts the 3000 ms quiet timer, and the loop ends once that
 * time passes with nothing new.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start command (see README), not a test: starts the app as a tap on its icon would, runs the
 * main looper, and prints each activity started, each dialog shown and the log. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Set<Dialog> seen = new HashSet<>();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            if (next != null) {
                System.out.println("== activity started: " + (next.getComponent() != null
                        ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString()));
                if (next.getComponent() != null) {
                    Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                }
                quietSince = System.currentTimeMillis();
            }
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // seen.add is false for a dialog already printed, so a dialog that stays on screen is
            // printed once and does not keep the loop alive.
            if (dialog instanceof AlertDialog && dialog.isShowing() && seen.add(dialog)) {
                quietSince = System.currentTimeMillis();
                System.out.println("== dialog: " + shadowOf((AlertDialog) dialog).getTitle()
                        + " / " + shadowOf((AlertDialog) dialog).getMessage());
            }
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        StubServer.stop();
    }
}
