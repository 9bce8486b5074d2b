/*
 * Forwards the device ringer mode to the Unity game object "MainFramework" through its "AudioPlay"
 * method each time this receiver gets a broadcast.
 */
package com.melrivel.xhsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayer;

public class RingerModeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,Intent intent) {
			// Skips the message while no Unity activity is running.
			if(UnityPlayer.currentActivity != null)
			{
			    AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			    // Silent and vibrate both send "1", and normal sends "0"; any other mode sends
			    // nothing.
			    switch (audioMgr.getRingerMode()) {
			        case AudioManager.RINGER_MODE_NORMAL:
			        	UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "0");
			            break;
			        case AudioManager.RINGER_MODE_SILENT:
			        	UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "1");
			            break;
			        case AudioManager.RINGER_MODE_VIBRATE:
			        	UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "1");
			            break;
			    }
			}	
		}
}
