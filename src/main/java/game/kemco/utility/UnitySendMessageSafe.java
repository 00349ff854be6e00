package game.kemco.utility;

import com.unity3d.player.UnityPlayer;

public class UnitySendMessageSafe {
    /** Sends to Unity only when the object and method names are set; they are "" until then. */
    public static void call(String object, String method, String message) {
        if (object == null || object.isEmpty() || method == null || method.isEmpty()) return;
        UnityPlayer.UnitySendMessage(object, method, message);
    }
}
