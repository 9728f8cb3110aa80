// Stand-in for the Unity engine's UnityPlayer, reached by reflection; not Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This only logs, whereas Unity delivers the message to the named GameObject.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("UnityPlayer", obj + " " + method + " " + msg);
    }
}
