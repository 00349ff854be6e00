package game.syronor.activation;

import android.content.Context;
import android.os.Bundle;

import java.security.SecureRandom;

/**
 * Activation for the Syronor market, by the user's Syronor ID; it asks only when started with
 * ACTIVATION=GO. The server's acceptance is "OK".
 */
public class CActivation extends ActivationActivity {
    private static final String IS_OK = "SYRONOR_ACTIVATION_IS_OK";
    private static final String ID = "SYRONOR_ID";
    private static final String ID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("GO".equals(getIntent().getStringExtra("ACTIVATION"))) {
            ask("&market=Syronor&sid=" + getSyronorID(this));
        }
    }

    @Override
    boolean accept(String reply) {
        if (!reply.equals("OK")) return false;
        prefs(this).edit().putBoolean(IS_OK, true).commit();
        return true;
    }

    public static boolean checkPreference(Context context) {
        return prefs(context).getBoolean(IS_OK, false);
    }

    public static void removePreference(Context context) {
        prefs(context).edit().remove(IS_OK).commit();
    }

    /** The user's Syronor ID: made once, at random, and stored plain. */
    public static synchronized String getSyronorID(Context context) {
        String id = prefs(context).getString(ID, null);
        if (id == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 9; i++) sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            id = sb.toString();
            prefs(context).edit().putString(ID, id).commit();
        }
        return id;
    }
}
