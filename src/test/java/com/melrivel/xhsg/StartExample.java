/*
 * Opens the shop, banner and movie dialogs one after another on a built launcher activity. For
 * each, it prints the dialog's class, whether it is showing and what its view was given. It ends
 * by printing every message sent to the game. Each URL falls back to an example default when its
 * property is unset.
 */
package com.melrivel.xhsg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plug-in as the game does, with Robolectric as the Android host:
 * mvn -B test -Dtest=StartExample -Dshop.url=... -Dbanner.url=... -Dmovie.url=...
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		MpdemodemodemoActivity activity = Robolectric.buildActivity(MpdemodemodemoActivity.class).setup().get();

		new WebViewBridge().Init(activity, "Shop", System.getProperty("shop.url", "https://shop.example/"), true);
		// shown() idles the main looper and returns the newest dialog, so each call picks the
		// dialog opened just before it.
		Dialog shop = WebViewBridgeTest.shown();
		print("Shop", shop, shadowOf(find(shop.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		new BannerBridge().Init(activity, "Banner", System.getProperty("banner.url", "https://banner.example/"), 320, 100, true);
		Dialog banner = WebViewBridgeTest.shown();
		print("Banner", banner, shadowOf(find(banner.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		new VideoViewBridge().CreateDlg(activity, System.getProperty("movie.url", "file:///sdcard/movie.mp4"), true);
		Dialog movie = WebViewBridgeTest.shown();
		// For the movie, the printed value is the URI handed to the VideoView.
		print("Movie", movie, shadowOf(find(movie.getWindow().getDecorView(), VideoView.class)).getVideoURIString());

		System.out.println("Sent to the game: " + UnityMessages.sent());
	}

	private static void print(String name, Dialog dialog, String loaded) {
		System.out.println(name + ": " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing " : " not showing ") + loaded);
	}

	/**
	 * Depth-first: it returns the view itself if it has the type, otherwise the first match among
	 * its children in order. It returns null when nothing matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
