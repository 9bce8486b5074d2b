/*
 * Tests the movie dialog that VideoViewBridge.CreateDlg opens. It covers playback start and end,
 * closing on touch, the replay request when playback never starts, and the ignored back key. The
 * dialog runs timer threads whose class name ends in VideoViewDialog$TimerThread. The tests move
 * the main looper's clock past twenty seconds, then join those threads. After each test, any
 * thread still running is interrupted so it cannot outlive that test.
 */
package com.melrivel.xhsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewDialogTest {
	private MpdemodemodemoActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(MpdemodemodemoActivity.class).setup().get();
	}

	@After
	public void stopTimers() {
		for (Thread timer : timers()) {
			timer.interrupt();
		}
	}

	@Test
	public void preparedPlaysAndCompletionCloses() {
		Dialog dialog = movie(false);
		ShadowVideoView video = shadowOf(video(dialog));

		// The listeners are called by hand with a null player. Prepared must start playback and
		// send AudioPlay 1. Completion must close the dialog and send AudioPlay 0.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(List.of("MainFramework.AudioPlay: 1"), UnityMessages.sent());

		video.getOnCompletionListener().onCompletion(null);
		assertFalse(dialog.isShowing());
		assertEquals(List.of("MainFramework.AudioPlay: 1", "MainFramework.AudioPlay: 0"), UnityMessages.sent());
	}

	@Test
	public void secondTouchClosesOnlyWithTouchClose() throws InterruptedException {
		Dialog dialog = movie(true);
		// The first touch only shows the movie_touch toast and sends nothing. With touchClose
		// true, the second touch closes the dialog.
		touch(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.movie_touch), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), UnityMessages.sent());

		touch(dialog);
		assertFalse(dialog.isShowing());
		// AudioPlay 0 is checked only after the clock passes 20 seconds and the timer threads end,
		// so anything the timer posts has run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		awaitTimers();
		assertEquals(List.of("MainFramework.AudioPlay: 0"), UnityMessages.sent());

		// With touchClose false, even two touches leave the dialog open.
		Dialog untouchable = movie(false);
		touch(untouchable);
		touch(untouchable);
		assertTrue(untouchable.isShowing());
	}

	@Test
	public void notStartedWithinTwentySecondsAsksForReplay() throws InterruptedException {
		Dialog dialog = movie(false);
		// 21 seconds puts the clock past the 20-second limit. With no onPrepared call, the dialog
		// closes and asks the game for a replay with an empty message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		awaitTimers();

		assertFalse(dialog.isShowing());
		assertEquals(List.of("MainFramework.RePlayMovieAlertMsg: "), UnityMessages.sent());
	}

	@Test
	public void startedInTimeStaysAndBackKeyIsIgnored() throws InterruptedException {
		Dialog dialog = movie(false);
		shadowOf(video(dialog)).getOnPreparedListener().onPrepared(null);
		// Back is pressed during playback and must not close the dialog. Once playback has
		// started, passing 20 seconds does not close it either.
		WebViewBridgeTest.pressBack(dialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		awaitTimers();

		assertTrue(dialog.isShowing());
		assertEquals(List.of("MainFramework.AudioPlay: 1"), UnityMessages.sent());
	}

	private Dialog movie(boolean touchClose) {
		new VideoViewBridge().CreateDlg(activity, "file:///sdcard/intro.mp4", touchClose);
		return WebViewBridgeTest.shown();
	}

	private static VideoView video(Dialog dialog) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static void touch(Dialog dialog) {
		// One ACTION_DOWN at time 0 and point (0,0) is enough to count as a touch. Idling runs
		// anything the touch posted.
		video(dialog).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog's timer looks at the clock once a real second. */
	private static void awaitTimers() throws InterruptedException {
		for (Thread timer : timers()) {
			// Each join waits at most 5 seconds, so a stuck timer cannot hang the test. The idle
			// afterwards runs anything the timers posted to the main looper.
			timer.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Thread> timers() {
		List<Thread> timers = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matching by name also picks up the timers of earlier dialogs in the same test, such
			// as the first movie in secondTouchClosesOnlyWithTouchClose.
			if (thread.getClass().getName().endsWith("VideoViewDialog$TimerThread")) {
				timers.add(thread);
			}
		}
		return timers;
	}
}
