/*
 * Runs BannerBridge under Robolectric and checks what it shows, what it loads and what it sends to
 * the game. A shown banner is reached through the dialog that WebViewBridgeTest.shown returns. A
 * hidden banner makes no dialog, so it is reached through PostingWebView.last. Messages to the
 * game are read back from the log lines that UnityPlayer.UnitySendMessage writes under the tag
 * "Unity".
 */
package com.melrivel.xhsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * PostingWebView replaces the WebView shadow, so each test can reach the WebView's client and what
 * it loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class BannerBridgeTest {
	private static final String BANNER = "https://ads.example/banner";
	private static final String LINK = "https://ads.example/event";
	private Activity activity;
	private final BannerBridge bridge = new BannerBridge();

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(MpdemodemodemoActivity.class).setup().get();
	}

	@Test
	public void bannerLoadsLinksInPlaceAndStaysOnBack() {
		bridge.Init(activity, "Banner", BANNER, 320, 100, true);
		Dialog dialog = WebViewBridgeTest.shown();
		// The banner's container is the first child of the dialog's content frame, and the WebView
		// is the container's first child. The container's layout params carry the 320 by 100
		// passed to Init.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) content.getChildAt(0);
		PostingWebView page = Shadow.extract(web);
		assertTrue(dialog.isShowing());
		assertEquals(List.of(320, 100), List.of(content.getLayoutParams().width, content.getLayoutParams().height));
		assertEquals(BANNER, page.getLastLoadedUrl());

		// True means the bridge handles the link itself. With the banner shown, it also loads the
		// link in place and reports it as OnWebCall.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, LINK));
		assertEquals(LINK, page.getLastLoadedUrl());
		WebViewBridgeTest.pressBack(dialog);
		assertTrue(dialog.isShowing());

		// Destory is what closes the banner, because Back alone leaves it showing.
		bridge.Destory();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("Banner.OnWebCall: " + LINK), UnityMessages.sent());
	}

	@Test
	public void hiddenBannerOnlyReportsLinks() {
		bridge.Init(activity, "Banner", BANNER, 320, 100, false);
		PostingWebView page = PostingWebView.last;

		// The link is still claimed and reported, but the view keeps BANNER, so nothing is
		// followed.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page.view(), LINK));
		assertEquals(BANNER, page.getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(List.of("Banner.OnWebCall: " + LINK), UnityMessages.sent());
	}
}
