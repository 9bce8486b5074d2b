/*
 * Unity-facing entry point whose fields hold the most recent dialog or hidden WebView created by
 * Init or Init_PostURL. Both methods share the same branching: visible mode builds a
 * WebViewDialog, hidden mode configures a WebView with JavaScript on and caching off. LoadURL and
 * SetMargins reach only the dialog. Destory tears down whichever object exists.
 */
package com.melrivel.xhsg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

/**
 * Called from Unity. With visibility true it shows a WebViewDialog; otherwise it loads the page in a
 * WebView that is never attached to a window and only forwards navigations to Unity.
 */
public class WebViewBridge {
	private WebViewDialog _viewDialog = null;
	private WebView _mWebView = null;
	/**
	 * Static, so it is shared by all bridges. Each hidden-mode init overwrites it, and every
	 * FbWebViewClient reports to the latest name.
	 */
	private static String _goName = null;

	public void Init(Context context, String goName, String url, boolean visibility) {
		if (visibility) {
			_viewDialog = new WebViewDialog(context, goName, url, visibility);
			_viewDialog.show();
		} else {
			Log.e("test", "Init=" + url);

			_goName = goName;
			_mWebView = new WebView(context);
			_mWebView.setVerticalScrollBarEnabled(false);
			_mWebView.setHorizontalScrollBarEnabled(false);
			_mWebView.getSettings().setJavaScriptEnabled(true);
			_mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			_mWebView.setVerticalScrollbarOverlay(true);
			_mWebView.setWebViewClient(new FbWebViewClient());
			_mWebView.loadUrl(url);
		}
	}

	public void Init_PostURL(Context context, String goName, String url,
			boolean visibility, byte[] postData, boolean fullScreen, int sizex,
			int sizey) {
		if (visibility) {
			_viewDialog = new WebViewDialog(context, goName, url, visibility,
					postData, fullScreen, sizex, sizey);
			_viewDialog.show();

			// The window attributes are changed after show(), which sets the dialog window to
			// exactly sizex by sizey pixels.
			WindowManager.LayoutParams layoutParams = _viewDialog
					.getWindow().getAttributes();

			layoutParams.width = sizex;
			layoutParams.height = sizey;

			_viewDialog.getWindow().setAttributes(layoutParams);
			_viewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		} else {
			Log.e("test", "Init_PostURL=" + url);

			_goName = goName;
			_mWebView = new WebView(context);
			_mWebView.setVerticalScrollBarEnabled(false);
			_mWebView.setHorizontalScrollBarEnabled(false);
			_mWebView.getSettings().setJavaScriptEnabled(true);
			_mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			_mWebView.setVerticalScrollbarOverlay(true);
			_mWebView.setWebViewClient(new FbWebViewClient());
			// Sends postData as the body of a POST request to url.
			_mWebView.postUrl(url, postData);
		}
	}

	public void LoadURL(String url) {
		// LoadURL and SetMargins act only on the dialog, so in hidden mode they do nothing.
		if (_viewDialog != null) {
			_viewDialog.LoadURL(url);
		}
	}

	public void SetMargins(int l, int t, int r, int b) {
		if (_viewDialog != null) {
			_viewDialog.SetMargins(l, t, r, b);
		}
	}

	/**
	 * The dialog and the WebView are handled independently, so the call works in either mode.
	 */
	public void Destory() {
		if (_viewDialog != null) {
			_viewDialog.dismiss();
		}
		if (_mWebView != null) {
			_mWebView.destroy();
		}
	}

	/**
	 * Returning true stops the WebView from following any link. The hidden page therefore stays on
	 * its first load and only forwards each target URL to Unity.
	 */
	private class FbWebViewClient extends WebViewClient {
		private String _url;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("test", "shouldOverrideUrlLoading=" + url);

			try {
				if (_goName != null) {
					UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);
				} else {
					Log.e("WebViewClient", "WebView Target Name is NULL");
				}
			} catch (Exception e) {

			}

			return true;
		}
	}
}
