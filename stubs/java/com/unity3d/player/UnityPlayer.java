// Stand-in for the Unity player's com.unity3d.player.UnityPlayer (outside code, not available
// here): only the message channel from Java to the game's C# side.
package com.unity3d.player;

import android.util.Log;

/**
 * Hands messages to the game. With no game to receive them, each message is written to the log
 * under the tag "UnityPlayer", so runs and tests can read what the game would have received.
 */
public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    /**
     * Delivers message to methodName of the game object named gameObject; here it is logged as
     * "gameObject.methodName: message".
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
