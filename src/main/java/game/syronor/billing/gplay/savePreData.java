package game.syronor.billing.gplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The purchase backup saved on the device, in the private preferences file named package name plus
 * ".BILLING_BACKUP": BACKUP holds the text that pay_result reads, CHECK its check flag.
 */
public class savePreData {
    private final SharedPreferences prefs;

    public savePreData(Activity activity, String packageName) {
        prefs = activity.getSharedPreferences(packageName + ".BILLING_BACKUP", Context.MODE_PRIVATE);
    }

    /** The saved backup, "" when there is none. */
    public String resBackup() {
        return prefs.getString("BACKUP", "");
    }

    public void savChackFlag(boolean flag) {
        prefs.edit().putBoolean("CHECK", flag).commit();
    }

    public void savBackClear() {
        prefs.edit().remove("BACKUP").commit();
    }
}
