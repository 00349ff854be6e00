package game.kemco.utility;

import android.app.Activity;

import java.util.Locale;

public class system {
    /**
     * The locale the device is set to: the first of the configuration's locale list.
     */
    public static Locale getSystemLocal(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }
}
