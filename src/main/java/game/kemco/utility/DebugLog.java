package game.kemco.utility;

import android.util.Log;

/**
 * The plug-in's log: one line to Android's log for each call.
 */
public class DebugLog {
    public static void Log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
