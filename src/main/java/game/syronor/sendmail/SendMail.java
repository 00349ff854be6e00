/*
 * Shows a support dialog that offers to write a support email, open an FAQ page, or cancel. Texts
 * are looked up by resource name at run time, and the email body collects package, app id,
 * version, device and OS details; otoiawase simply forwards to dialog.
 */
package game.syronor.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;

public class SendMail {

	/**
	 * When the context is an Activity, the dialog is shown through runOnUiThread so callers on
	 * other threads can use it; other contexts show it on the calling thread.
	 */
	public static void dialog(final Context context, final String appId,
			final String purchaseId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(context, "sm_dialog_body"));

		builder.setPositiveButton(getString(context, "sm_button_inquiry"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(context, appId, purchaseId);
					}
				});
		builder.setNeutralButton(getString(context, "sm_button_faq"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launchBrowser(context);
					}
				});
		builder.setNegativeButton(getString(context, "sm_button_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.create().show();
				}
			});
		} else {
			builder.create().show();
		}
	}

	/**
	 * Returns the label from the package manager, or an empty string if the package lookup fails.
	 */
	public static final String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		packageManager = context.getPackageManager();
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return packageManager.getApplicationLabel(applicationInfo).toString();

	}

	private static String getPurchaseID(Context context) {
		String ret = "";
		return ret;
	}

	/**
	 * Looks the string up by name in the app's own package, so the resource must exist in the
	 * final app; a missing name gives id 0, and getString then throws.
	 */
	private static String getString(Context context, String str) {

		Resources res = context.getResources();
		String ret = context.getString(res.getIdentifier(str, "string",
				context.getPackageName()));
		return ret;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added only for contexts that are not an Activity, since Android
	 * requires it when an activity is started from such a context.
	 */
	private static final void launchBrowser(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(
				context, "sm_faq_url")));
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void otoiawase(Context context, String appId,
			String purchaseId) {
		dialog(context, appId, purchaseId);
	}

	/**
	 * Each detail line ends in a newline, for example "AppID:123\n". If versionName cannot be
	 * read, the version stays empty. If anything else throws partway, the exception text replaces
	 * the remaining lines and the mail is still composed.
	 */
	private static final void send(Context context, String appId,
			String purchaseId) {
		StringBuffer body = new StringBuffer();
		try {

			body.append(getString(context, "sm_mail_body"));
			body.append("Package:" + context.getPackageName() + "\n");
			body.append("AppID:" + appId + "\n");

			String version = "";
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(
						context.getPackageName(), PackageManager.GET_ACTIVITIES);
				version = packageInfo.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			body.append("Version:" + version + "\n");
			body.append("Device:" + android.os.Build.MODEL + "\n");
			body.append("OS:" + android.os.Build.VERSION.RELEASE + "\n");
			body.append("\n");
		} catch (Exception e) {
			body.append(e.toString());
		}

		// ACTION_SENDTO with a bare mailto: URI is handled by email apps. The subject puts the
		// device model in brackets before the app name, for example "(ModelX)MyGame", and NEW_TASK
		// is always set because the context may not be an Activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "(" + android.os.Build.MODEL
				+ ")" + getApplicationName(context));
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
