/* Stand-in for Unity's Android player (com.unity3d.player): the game's activity, a plain Activity. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
