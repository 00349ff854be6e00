/*
 * Static helpers for the activation package with no shared state: Base64 encoding of stored
 * values, time formatting, a check for an su binary, a check that the signing certificate can be
 * read, and connectivity checks for mobile and Wi-Fi networks.
 */
package game.syronor.activation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

class Utility {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    /** The form in which activation values are stored: Base64 of UTF-8. */
    static String encode(String s) {
        // NO_WRAP keeps the value on one line; decode uses the same flag, so decode(encode(s))
        // gives s back.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** The time in the device's date and time format. */
    static String timeToString(Context context, long time) {
        Date date = new Date(time);
        // The date and then the time, each in the device's own format, joined by one space.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /** True when an su binary is in one of the usual system paths. */
    static boolean hasSuperUser(Context context) {
        for (String path : SU_PATHS) {
            // The check is by file existence only, and any one path is enough.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** True when the app's signing certificate cannot be read. */
    static boolean checkSignature(Context context) {
        try {
            // The sense is inverted: true means no certificate could be read, false means at least
            // one was found.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures == null || info.signatures.length == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package manager that does not know this app's own package is treated the same as
            // having no certificate.
            return true;
        }
    }

    static boolean get3G(Context context) {
        return connected(context, ConnectivityManager.TYPE_MOBILE);
    }

    static boolean getWifi(Context context) {
        return connected(context, ConnectivityManager.TYPE_WIFI);
    }

    private static boolean connected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(type);
        // getNetworkInfo returns null when the device has no network of that type, which counts as
        // not connected.
        return info != null && info.isConnected();
    }
}
