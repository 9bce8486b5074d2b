package com.melrivel.xhsg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity. It makes the toast and the spinner that VideoViewDialog uses.
 */
public class MpdemodemodemoActivity extends UnityPlayerActivity {
	public static Toast mToast;
	public static ProgressDialog mSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mSpinner = new ProgressDialog(this);
	}
}
