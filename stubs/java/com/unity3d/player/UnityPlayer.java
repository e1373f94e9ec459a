// Stand-in for the Unity engine, which is not rebuilt: logs each message sent to the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(final String gameObject, final String method, final String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
