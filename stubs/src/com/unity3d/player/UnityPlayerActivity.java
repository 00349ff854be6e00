/* Stand-in for Unity's Android player (com.unity3d.player): the game's activity, a plain Activity. */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import game.syronor.activation.SyronorContainer;

public class UnityPlayerActivity extends Activity {
    /** The game's part at start: the licence check. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SyronorContainer.getInstance().init(this, SyronorContainer.Market.Auto).authorize();
    }
}
