/*
 * Feeds GCM registration and message intents through GCMIntentService and checks the results. It
 * checks what lands in CommonUtilities, the notification that is posted, and the MyAlert activity
 * that the notification opens. Intents run through Robolectric's IntentService controller, so each
 * result can be read straight after the call. The alert is built as its own activity with a
 * "Message" extra. Its buttons are clicked through the latest AlertDialog.
 */
package com.melrivel.xhsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationAndErrorsReachCommonUtilities() {
		// With a registration_id present, the base service calls onRegistered, whatever other
		// extras the intent carries.
		gcm(registration().putExtra("registration_id", "reg-42"));
		assertEquals("reg-42", CommonUtilities.REGISTRATION_ID);

		gcm(registration().putExtra("error", "ACCOUNT_MISSING"));
		assertEquals("ACCOUNT_MISSING", CommonUtilities.NOTICE_ERROR);

		// SERVICE_NOT_AVAILABLE goes to onRecoverableError rather than onError. The test checks
		// both the stored error and the log line under the tag GCMIntentService.
		gcm(registration().putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("SERVICE_NOT_AVAILABLE", CommonUtilities.NOTICE_ERROR);
		assertTrue(UnityMessages.logged("GCMIntentService")
				.contains("Received recoverable error: SERVICE_NOT_AVAILABLE"));
	}

	@Test
	public void messagePostsANotificationThatOpensTheAlert() {
		gcm(message().putExtra("cid", "1234").putExtra("msg", "Double gold today"));
		assertEquals(1234L, CommonUtilities.USER_CID);
		assertEquals("Double gold today", CommonUtilities.NOTICE_MESSAGE);

		// Id 0 is the notification id that the service is expected to use.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals(app.getString(R.string.push_title_text), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double gold today", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_noti, notification.getSmallIcon().getResId());
		// The shadow returns the Intent wrapped by the PendingIntent. That Intent must target
		// MyAlert, carry the text as "Message" and set FLAG_ACTIVITY_NEW_TASK.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyAlert.class.getName(), tap.getComponent().getClassName());
		assertEquals("Double gold today", tap.getStringExtra("Message"));
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A cid that does not parse as a long gives 0. Setting 7 beforehand shows that a missing
		// cid also resets USER_CID to 0 rather than keeping the old value.
		gcm(message().putExtra("cid", "not a number").putExtra("msg", "x"));
		assertEquals(0L, CommonUtilities.USER_CID);
		CommonUtilities.USER_CID = 7;
		gcm(message().putExtra("msg", "x"));
		assertEquals(0L, CommonUtilities.USER_CID);
	}

	@Test
	public void alertShowsTheMessageAndStartsTheGame() {
		MyAlert alert = alert("Double gold today");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.sampoom), dialog.getTitle().toString());
		assertEquals("Double gold today", dialog.getMessage().toString());
		assertEquals(R.drawable.app_icon, dialog.getIconId());

		click(AlertDialog.BUTTON_POSITIVE, R.string.game_start);
		Intent started = shadowOf(alert).getNextStartedActivity();
		assertEquals(MpdemodemodemoActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(alert.isFinishing());

		// Exit must finish the alert without starting any activity.
		MyAlert closed = alert("Bye");
		click(AlertDialog.BUTTON_NEGATIVE, R.string.exit_text);
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());
	}

	private void gcm(Intent intent) {
		// create() then handleIntent() calls onHandleIntent on the test thread, so nothing runs in
		// the background.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Intent registration() {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION");
	}

	private static Intent message() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE");
	}

	private MyAlert alert(String message) {
		return Robolectric.buildActivity(MyAlert.class, new Intent(app, MyAlert.class).putExtra("Message", message))
				.setup().get();
	}

	private void click(int which, int label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The label is asserted before the click, so a wrong button fails here. Idling the main
		// looper then runs what the click posted.
		assertEquals(app.getString(label), dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
