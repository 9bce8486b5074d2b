/*
 * Drives the shop browser of WebViewBridge under Robolectric. It covers loading, the navigation
 * buttons, the finish and close reports, the back key, POSTed pages in a window of a given size,
 * calls made before any dialog exists, and the hidden mode. The file also holds helpers that the
 * other dialog tests share. Each helper idles the main looper, so posted work has run before the
 * assertions. Messages to the game are read back in the order they were sent.
 */
package com.melrivel.xhsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class WebViewBridgeTest {
	private static final String SHOP = "https://shop.example/index";
	private static final byte[] DATA = "uid=7&item=gold".getBytes();
	private Activity activity;
	private final WebViewBridge bridge = new WebViewBridge();

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(MpdemodemodemoActivity.class).setup().get();
		// last is static, so it is cleared here. A WebView from an earlier test then cannot spoil
		// the null check in browserControlActsOnTheShownDialogOnly.
		PostingWebView.last = null;
	}

	@Test
	public void shopBrowserLoadsNavigatesAndReports() {
		bridge.Init(activity, "Shop", SHOP, true);
		Dialog dialog = shown();
		WebView web = dialog.findViewById(R.id.webView_main);
		PostingWebView page = Shadow.extract(web);
		assertTrue(dialog.isShowing());
		assertEquals(SHOP, page.getLastLoadedUrl());

		WebViewClient client = page.getWebViewClient();
		// A link in the shown shop loads in the same view and is reported as OnWebCall. Home then
		// returns to the URL given to Init.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/item/3"));
		assertEquals("https://shop.example/item/3", page.getLastLoadedUrl());
		click(dialog, R.id.button_home);
		assertEquals(SHOP, page.getLastLoadedUrl());

		// With canGoBack false, neither back nor forward may call the WebView, so the sum is 0.
		// After canGoBack is set true, one back click gives exactly 1.
		page.setCanGoBack(false);
		click(dialog, R.id.button_back);
		click(dialog, R.id.button_forward);
		assertEquals(0, page.getGoBackInvocations() + page.getGoForwardInvocations());
		page.setCanGoBack(true);
		click(dialog, R.id.button_back);
		assertEquals(1, page.getGoBackInvocations());
		click(dialog, R.id.button_refresh);
		assertEquals(1, page.getReloadInvocations());

		// From the expected list, the paid page gives OnWebCall and then OnFinish, while SHOP
		// gives OnFinish only. The game-return button closes the dialog and sends OnClose with
		// "none".
		client.onPageFinished(web, "https://shop.example/mi_server/paid");
		client.onPageFinished(web, SHOP);
		click(dialog, R.id.button_backtogame_korea);
		assertFalse(dialog.isShowing());
		assertEquals(List.of("Shop.OnWebCall: https://shop.example/item/3",
				"Shop.OnWebCall: https://shop.example/mi_server/paid", "Shop.OnFinish: https://shop.example/mi_server/paid",
				"Shop.OnFinish: " + SHOP, "Shop.OnClose: none"), UnityMessages.sent());

		// With a null URL, Init loads nothing, and home also loads nothing, so the last loaded URL
		// stays null.
		bridge.Init(activity, "Shop", null, true);
		Dialog blank = shown();
		click(blank, R.id.button_home);
		assertNull(((PostingWebView) Shadow.extract(blank.findViewById(R.id.webView_main))).getLastLoadedUrl());
	}

	@Test
	public void backKeyQuitsTheShop() {
		bridge.Init(activity, "Shop", SHOP, true);
		Dialog dialog = shown();
		// Back closes the shop and reports OnQuitShop with "out", unlike the banner, which stays
		// open.
		pressBack(dialog);

		assertFalse(dialog.isShowing());
		assertEquals(List.of("Shop.OnQuitShop: out"), UnityMessages.sent());
	}

	@Test
	public void postBrowserPostsTheDataInAWindowOfTheGivenSize() {
		// The last two arguments, 600 and 400, become the width and height of the dialog's window.
		bridge.Init_PostURL(activity, "Shop", SHOP, true, DATA, false, 600, 400);
		Dialog dialog = shown();
		PostingWebView page = Shadow.extract(dialog.findViewById(R.id.webView_main));

		assertEquals(SHOP, page.postedUrl);
		assertArrayEquals(DATA, page.postedData);
		WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
		assertEquals(600, window.width);
		assertEquals(400, window.height);
	}

	@Test
	public void browserControlActsOnTheShownDialogOnly() {
		// Before Init there is no dialog. These three calls must neither load a page nor create a
		// WebView, so last stays null.
		bridge.LoadURL("https://shop.example/none");
		bridge.SetMargins(1, 2, 3, 4);
		bridge.Destory();
		assertNull(PostingWebView.last);

		bridge.Init(activity, "Shop", SHOP, true);
		Dialog dialog = shown();
		WebView web = dialog.findViewById(R.id.webView_main);
		PostingWebView page = Shadow.extract(web);
		bridge.LoadURL("https://shop.example/sale");
		assertEquals("https://shop.example/sale", page.getLastLoadedUrl());
		// After LoadURL, home goes to the URL passed to LoadURL instead of the one from Init, even
		// after following a link.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/item/3");
		click(dialog, R.id.button_home);
		assertEquals("https://shop.example/sale", page.getLastLoadedUrl());

		// The four values come back as the content view's left, top, right and bottom: 10, 20,
		// 300, 400.
		bridge.SetMargins(10, 20, 300, 400);
		View content = (View) dialog.findViewById(R.id.layout_top).getParent();
		assertEquals(List.of(10, 20, 300, 400),
				List.of(content.getLeft(), content.getTop(), content.getRight(), content.getBottom()));

		bridge.Destory();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void hiddenWebCallReportsNavigationsWithoutFollowing() {
		bridge.Init(activity, "Web", SHOP, false);
		PostingWebView page = PostingWebView.last;
		assertEquals(SHOP, page.getLastLoadedUrl());
		// The link is claimed and reported, but the view keeps SHOP, so hidden mode does not
		// follow it.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page.view(), "https://shop.example/login"));
		assertEquals(SHOP, page.getLastLoadedUrl());

		// A hidden POST sends the data without opening a dialog, so no dialog exists afterwards.
		bridge.Init_PostURL(activity, "Web", "https://shop.example/buy", false, DATA, false, 0, 0);
		assertEquals("https://shop.example/buy", PostingWebView.last.postedUrl);
		assertArrayEquals(DATA, PostingWebView.last.postedData);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(List.of("Web.OnWebCall: https://shop.example/login"), UnityMessages.sent());
	}

	/** The dialog's window is attached, and takes keys, once the main looper has run. */
	static Dialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static void pressBack(Dialog dialog) {
		// Down then up is sent because a dialog handles Back on key up, and only after a matching
		// down.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Dialog dialog, int id) {
		// performClick returns true only when a click listener is set, so this also checks that
		// the button is wired.
		assertTrue(dialog.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
