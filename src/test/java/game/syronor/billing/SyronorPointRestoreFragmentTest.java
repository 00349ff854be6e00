/*
 * Drives the point-restore dialog from start to finish on the game's activity. A helper shows the
 * fragment, types a code and presses the positive button. It then waits for the result dialog that
 * the fragment raises under the tag "SyronorDialogFragment" and reads its message. The tests
 * expect a code to grant its points only once, an empty code to give the error message, and the
 * negative button to close the dialog without any result dialog appearing.
 */
package game.syronor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Await;
import testsupport.StubServerTest;

public class SyronorPointRestoreFragmentTest extends StubServerTest {

    /** The dialog is shown from the game's activity, as the game does. */
    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private AlertDialog showRestore() {
        SyronorPointRestoreFragment fragment = new SyronorPointRestoreFragment();
        fragment.show(activity.getSupportFragmentManager(), "restore");
        // executePendingTransactions makes show() take effect at once, so getDialog() returns the
        // built AlertDialog rather than null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) fragment.getDialog();
    }

    /** Sends the code and gives the message of the result dialog. */
    private String send(String code) {
        AlertDialog dialog = showRestore();
        ((EditText) dialog.findViewById(R.id.kb_point_restore_input)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result dialog appears only after the request returns, so the helper polls for its
        // tag instead of reading it right away.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("SyronorDialogFragment") != null);
        DialogFragment result = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SyronorDialogFragment");
        String message = ((TextView) result.getDialog().findViewById(android.R.id.message)).getText().toString();
        // Dismissing and flushing the result here lets a second send in the same test find its own
        // new result fragment, not this one.
        result.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return message;
    }

    @Test
    public void codeGrantsItsPointsOnce() {
        assertEquals("50ポイントを付与しました", send("RESCUE50"));
        assertEquals("復元可能なポイントはありません", send("RESCUE50"));
    }

    @Test
    public void emptyCodeIsAnError() {
        assertEquals("エラーが発生しました", send(""));
    }

    @Test
    public void backDismissesAndSendsNothing() throws Exception {
        AlertDialog dialog = showRestore();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("restore"));
        // The pause and second idle give any stray request time to post a result, so the final
        // null check means nothing was sent rather than nothing arrived yet.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SyronorDialogFragment"));
    }
}
