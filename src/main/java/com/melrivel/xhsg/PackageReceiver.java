/*
 * Logs each broadcast it receives, and for a package removal it also logs the removed package's
 * name.
 */
package com.melrivel.xhsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.e("test", "PackageReceiver~!");

	    // For a package: data URI, the scheme-specific part is the bare package name.
	    String packageName = intent.getData().getSchemeSpecificPart();

		String action = intent.getAction();
		Log.e("test", "PackageReceiver="+action);
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			 Log.e("test", "Package REMOVED : "+packageName);
		}
	}
}
