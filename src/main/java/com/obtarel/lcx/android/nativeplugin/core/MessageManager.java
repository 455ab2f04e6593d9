package com.obtarel.lcx.android.nativeplugin.core;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages the game did not ask for (sign-out, push messages, internal logs) to the Unity
 * side. Every message goes to the one game object that receives the plugin's messages.
 */
public class MessageManager {

    /**
     * Name of the game object on the Unity side whose methods receive the messages.
     */
    private static final String GAME_OBJECT_NAME = "LCXNativePlugin";

    /**
     * @param method name of the receiving method on the game object, e.g. "OnSignOutEvent"
     * @param message the message, usually a Result as JSON
     */
    public static void sendMessage(String method, String message) {
        // The Unity object must have exactly this name, and method must name a method on that
        // object.
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, method, message);
    }
}
