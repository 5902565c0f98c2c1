/*
 * Stand-in for the Unity engine's player class (the engine is not rebuilt here). It holds the running
 * activity and records each message sent to a Unity object, so that a host run can read what Unity got.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message received, in order, as "object.method(value)". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Only records and logs the message, whereas Unity delivers it to the named object.
     */
    public static void UnitySendMessage(String gameObject, String method, String value) {
        String message = gameObject + "." + method + "(" + value + ")";
        synchronized (messages) {
            messages.add(message);
        }
        Log.i("Unity", "UnitySendMessage " + message);
    }
}
