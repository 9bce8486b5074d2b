// Stand-in for the Unity engine's player, the host that loads this plug-in; the engine is not
// rebuilt. It keeps the game's activity and logs each message sent to the game under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
