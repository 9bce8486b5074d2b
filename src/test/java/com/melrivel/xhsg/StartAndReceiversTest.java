/*
 * Checks the start-up state of the launcher activity and two receivers. One receiver turns
 * ringer-mode changes into AudioPlay messages to the game. The other logs package broadcasts.
 */
package com.melrivel.xhsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAndReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startMakesTheGameActivityToastAndSpinner() {
		MpdemodemodemoActivity activity = Robolectric.buildActivity(MpdemodemodemoActivity.class).setup().get();

		// UnityPlayerActivity.onCreate, which runs through super.onCreate, makes the activity the
		// player's current one.
		assertSame(activity, UnityPlayer.currentActivity);
		assertNotNull(MpdemodemodemoActivity.mToast);
		assertNotNull(MpdemodemodemoActivity.mSpinner);
	}

	@Test
	public void ringerModeChangeSendsAudioPlayOnceTheGameRuns() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// A null currentActivity means no game is running yet, so the silent-mode broadcast must
		// send nothing.
		UnityPlayer.currentActivity = null;
		ringer(audio, AudioManager.RINGER_MODE_SILENT);
		assertEquals(List.of(), UnityMessages.sent());

		Robolectric.buildActivity(MpdemodemodemoActivity.class).setup();
		// Traced from the assertion below: NORMAL sends 0, and SILENT and VIBRATE each send 1.
		ringer(audio, AudioManager.RINGER_MODE_NORMAL);
		ringer(audio, AudioManager.RINGER_MODE_SILENT);
		ringer(audio, AudioManager.RINGER_MODE_VIBRATE);

		assertEquals(List.of("MainFramework.AudioPlay: 0", "MainFramework.AudioPlay: 1",
				"MainFramework.AudioPlay: 1"), UnityMessages.sent());
	}

	private void ringer(AudioManager audio, int mode) {
		audio.setRingerMode(mode);
		// Setting the ringer mode does not broadcast on its own here, so the action is sent by
		// hand. Idling the main looper delivers it before the next change.
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void packageEventsAreLoggedWithTheRemovedPackage() {
		// Robolectric routes manifest receivers by action alone, so the broadcast is handed over.
		PackageReceiver receiver = new PackageReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));

		// Both actions are logged under the tag "test". Only the removed package's name is logged,
		// so the added package's name must be absent.
		List<String> logged = UnityMessages.logged("test");
		assertTrue(logged.contains("PackageReceiver=" + Intent.ACTION_PACKAGE_ADDED));
		assertTrue(logged.contains("PackageReceiver=" + Intent.ACTION_PACKAGE_REMOVED));
		assertTrue(logged.contains("Package REMOVED : com.example.gone"));
		assertFalse(logged.contains("Package REMOVED : com.example.added"));
	}
}
