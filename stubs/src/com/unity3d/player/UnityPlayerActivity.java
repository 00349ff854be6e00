/* Stand-in for Unity's Android player (com.unity3d.player): the game's activity, an androidx
   FragmentActivity that hosts the plug-in's dialog fragments. */
package com.unity3d.player;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import game.syronor.activation.SyronorContainer;

public class UnityPlayerActivity extends FragmentActivity {
    /** The game's part at start: the licence check. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SyronorContainer.getInstance().init(this, SyronorContainer.Market.Auto).authorize();
    }
}
