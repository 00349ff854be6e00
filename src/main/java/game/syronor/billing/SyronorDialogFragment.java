package game.syronor.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A message with one OK button, shown as an androidx DialogFragment.
 */
public class SyronorDialogFragment extends DialogFragment {
  private static final String MESSAGE = "message";

  /** type is the caller's dialog kind; every caller passes 0, the plain message. */
  public static void showDialog(int type, String message, FragmentActivity activity) {
    SyronorDialogFragment fragment = new SyronorDialogFragment();
    Bundle args = new Bundle();
    args.putString(MESSAGE, message);
    fragment.setArguments(args);
    fragment.show(activity.getSupportFragmentManager(), "SyronorDialogFragment");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setMessage(getArguments().getString(MESSAGE))
        .setPositiveButton("OK", null)
        .create();
  }
}
