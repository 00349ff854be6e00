/*
 * Shows a dialog where the user types a restore code and, on the send button, sends it with the
 * app's package name and the Android release to a rescue endpoint through HttpUtil.getAsync.
 * onCreateDialog builds the alert from an inflated layout and wires the two buttons. The send
 * button hands the typed text to sendRestoreCode, whose callback turns the reply into a second
 * dialog through SyronorDialogFragment.
 */
package game.syronor.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

public class SyronorPointRestoreFragment extends DialogFragment {

  public static final String RESCUE_URL      = "https://restore.example/link/ios/point_rescue.php";
  public static final String RESCUE_URL_TEST = "https://restore.example/link/ios/point_rescue_test.php";

  /**
   * Picks the test endpoint in sendRestoreCode when true; nothing in this class sets it, so the
   * live URL is used.
   */
  private        boolean isDebug  = false;

  private static SyronorPointRestoreFragment dialog() {
    throw new RuntimeException("not found");
  }

  private void sendRestoreCode(final String inputCode, final FragmentActivity activity) {

    final String rescueUrl = isDebug ? RESCUE_URL_TEST : RESCUE_URL;

    // The typed text goes out unchanged as rand_txt, so an empty field or the untouched preset
    // text is sent as it is.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("rand_txt", inputCode);
    // Uses the fragment's own activity; from the send button this is the same object as the
    // activity argument.
    params.put("p_name", getActivity().getPackageName());
    params.put("os", Build.VERSION.RELEASE);

    // The reply is checked against fixed strings: "err" means failure, "0" means nothing to
    // restore, and any other body of one or more digits is the points granted. Any other reply,
    // the empty one of a failed request among them, shows no dialog.
    HttpUtil.getAsync(getActivity(), new HttpUtil.HttpCallback() {
      @Override
      public void callback(HttpUtil.HttpResult httpResult) {
        String res = httpResult.body;
        Pattern p = Pattern.compile("^[0-9]+$");

        if ("err".equals(res)) {
          SyronorDialogFragment.showDialog(0, "エラーが発生しました", activity);
        } else if ("0".equals(res)) {
          SyronorDialogFragment.showDialog(0, "復元可能なポイントはありません", activity);
        } else if (p.matcher(res).find()) {
          SyronorDialogFragment.showDialog(0, res + "ポイントを付与しました", activity);
        }
      }
    }, rescueUrl, null, params);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle("購入の確認/復元");

    // Inflated with no parent because the alert dialog supplies the container once setView is
    // called.
    final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_point_restore, null);
    alertDialogBuilder.setView(rootView);

    final TextView dialogBody = rootView.findViewById(R.id.kb_point_restore_input);
    if (dialogBody != null) {
      dialogBody.setText("入力");
    }

    // ポジティブボタン
    alertDialogBuilder.setPositiveButton("送信", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Reads the field at click time, so the code sent is whatever the user typed last; the
        // alert closes itself after this handler returns.
        SyronorPointRestoreFragment.this.sendRestoreCode(dialogBody.getText().toString(), SyronorPointRestoreFragment.this.getActivity());
      }
    });
    // ネガティブボタン
    alertDialogBuilder.setNegativeButton("戻る", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        SyronorPointRestoreFragment.this.dismiss();
      }
    });

    return alertDialogBuilder.create();
  }

}
