/* Stand-in for Unity's Android player (com.unity3d.player): only the members this project calls. */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /** Stands for a message to a game object's method in the engine: one log line. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
