// Stand-in for the Unity player's com.unity3d.player.UnityPlayerActivity (outside code, not
// available here): the Activity the game runs in, reduced to what the plugin builds on.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

/**
 * A plain Activity. Like the Unity player, it keeps the latest Intent so getIntent() returns it.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
