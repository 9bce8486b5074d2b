/*
 * Shows a web page in a title-less dialog whose content is a LinearLayout sized by the x and y
 * given to the constructor. onCreate builds that layout, and setUpWebView fills it with a WebView.
 * FbWebViewClient reports every link to Unity as an OnWebCall message, then loads that link in the
 * same WebView on the UI thread.
 */
package com.melrivel.xhsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class BannerDialog extends Dialog {

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	private WebView mWebView;

	/**
	 * Static, so it holds the Activity of the most recently built dialog; a context that is not an
	 * Activity fails the cast in the constructor.
	 */
	private static Activity _activity = null;
	private LinearLayout _mContent = null;

	private String _goName = null;
	private String _URL = null;

	private int _nSizeX = 0;
	private int _nSizeY = 0;

	public BannerDialog(Context context, String goName, String strURL, int x, int y) {
		super(context);
		_activity = (Activity) context;
		_URL = strURL;
		_goName = goName;

		_nSizeX = x;
		_nSizeY = y;
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {		
		// A back press returns false without reaching the Dialog's own key handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(KeyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_mContent = new LinearLayout(this.getContext());
		_mContent.setOrientation(LinearLayout.VERTICAL);
		setUpWebView();

		getWindow().getWindowManager().getDefaultDisplay();

		// Width and height are the raw x and y, so 320 and 50 give a 320 by 50 pixel area.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				_nSizeX, _nSizeY);

		addContentView(_mContent, params);
	}

	private void setUpWebView() {
		// This runs before addContentView in onCreate, because window features can't be requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new FbWebViewClient());

		if (_URL != null) {
			mWebView.loadUrl(_URL);
		}

		mWebView.setLayoutParams(FILL);

		_mContent.addView(mWebView);
	}

	private class FbWebViewClient extends WebViewClient {

		private String _url;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (_goName != null) {
					UnityPlayer.UnitySendMessage(_goName, "OnWebCall",
							url);
				}

				_url = url;

				// The runnable reads _url only when it runs, so it loads whichever URL was stored
				// last.
				_activity.runOnUiThread(new Runnable() {
					public void run() {						
						mWebView.loadUrl(_url);
					}
				});

			} catch (Exception e) {
			}

			return true;
		}

	}
}
