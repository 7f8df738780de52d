// Stand-in for Unity's player (the host engine that loads this plug-in), so the plug-in compiles and
// runs without it. Not shipped: a game has Unity's real class.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Logs each message under the tag "UnityPlayer" as "gameObject.method: message". */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
	}
}
