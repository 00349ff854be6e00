/*
 * Sends an activation query for this package to the activation server on a background thread and
 * handles the reply on the UI thread. Each subclass supplies its market's query and decides in
 * accept whether a reply is an acceptance, storing it if so. An acceptance calls onSuccess and
 * then shows a success dialog that cannot be dismissed by back or outside touch; its OK calls
 * onSuccessDialog. Any other reply records an ActivationError, calls onFailed and shows a failure
 * dialog whose OK calls onFailedDialog and whose neutral button sends the support mail.
 * SyronorContainer.syronorCallback is dereferenced on every reply, so it must be set before one
 * arrives.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import game.syronor.billing.common.http.GetUrlconnect;

/**
 * What GActivation and CActivation share: the question to the maker's activation server, and what
 * follows its answer. A refusal or no answer is an error, onFailed and the failure dialog; an
 * acceptance is stored, then onSuccess and the success dialog.
 */
abstract class ActivationActivity extends Activity {
    static final String ACTIVATION_URL = "https://android.syronor-mobile.com/app/activation/check.php?";
    static final String PREFS = "syronorPref";

    /**
     * Both activation subclasses and the test read and write this one private file, so all their
     * keys share a single namespace.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores an acceptance; false when the reply is not one. */
    abstract boolean accept(String reply);

    /**
     * The query is appended straight after the package name, so it must begin with "&", as
     * "&market=Android" does.
     */
    void ask(String query) {
        new GetUrlconnect(this, ACTIVATION_URL + "pname=" + getPackageName() + query, false) {
            @Override
            public void dataLoad(final String reply) {
                // answer shows dialogs, so it is posted to the UI thread rather than run where
                // dataLoad is called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answer(reply);
                    }
                });
            }
        }.start();
    }

    private void answer(String reply) {
        final Activity activity = this;
        if (accept(reply)) {
            SyronorContainer.syronorCallback.onSuccess(activity);
            new AlertDialog.Builder(activity).setTitle("認証").setMessage("認証が完了しました。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SyronorContainer.syronorCallback.onSuccessDialog(activity);
                        }
                    }).setCancelable(false).show();
            return;
        }
        // An empty reply counts as no answer; any other refused reply, for example "NG:not
        // licensed", is kept as REFUSED with that text as info.
        SyronorContainer.addError(reply.isEmpty()
                ? new ActivationError(ActivationError.NO_ANSWER, "no answer")
                : new ActivationError(ActivationError.REFUSED, reply));
        SyronorContainer.syronorCallback.onFailed(activity);
        new AlertDialog.Builder(activity).setTitle("認証エラー").setMessage("ライセンスを確認できませんでした。")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyronorContainer.syronorCallback.onFailedDialog(activity);
                    }
                }).setNeutralButton("お問い合わせ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyronorContainer.sendMail();
                    }
                }).setCancelable(false).show();
    }
}
