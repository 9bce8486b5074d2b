/*
 * Shows a web page in a dialog inflated from the "custom_webview" layout, whose buttons and
 * WebView are found by resource name, and reports events to the Unity object _goName. The
 * constructors only store settings. onCreate calls setUpWebView, which inflates, sizes, wires the
 * buttons and loads the URL by GET or POST. FbWebViewClient forwards every navigation to Unity and
 * loads it itself. It then sends "OnFinish" for each finished page.
 */
package com.melrivel.xhsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewDialog extends Dialog {
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	private WebView mWebView;
	static final String DISPLAY_STRING = "touch";
	private View _mContent = null;

	/**
	 * Static, so every instance shares it, and each constructor replaces it.
	 */
	private static Activity _activity = null;
	private String _goName = null;
	private String _URL = null;
	private boolean _visibility = false;
	private byte[] _postData = null;
	/**
	 * Only the eight-argument constructor sets this. It makes setUpWebView POST _postData instead
	 * of issuing a GET.
	 */
	private boolean _usePostUrl = false;
	private boolean _fullScreen = false;
	private int _sizeX = 0;
	private int _sizeY = 0;

	public WebViewDialog(Context context, String gameobjectname, String url,
			boolean visibility) {

		super(context);

		_activity = (Activity) context;
		_URL = url;
		_goName = gameobjectname;
		_visibility = visibility;
		_fullScreen = false;
	}

	public WebViewDialog(Context context, String gameobjectname, String url,
			boolean visibility, byte[] postData, boolean fullScreen, int sizex,
			int sizey) {

		super(context);

		_activity = (Activity) context;
		_URL = url;
		_goName = gameobjectname;
		_visibility = visibility;
		_usePostUrl = true;
		_postData = postData;
		_fullScreen = fullScreen;
		_sizeX = sizex;
		_sizeY = sizey;
	}

	/**
	 * Back first tells Unity "OnQuitShop" and then still falls through to super, so the dialog's
	 * default back handling runs too.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (KeyCode) {
			case KeyEvent.KEYCODE_BACK:
				UnityPlayer.UnitySendMessage(_goName, "OnQuitShop", "out");
				break;
			}
		}
		return super.onKeyDown(KeyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpWebView();
	}

	private void setUpWebView() {
		// Must be called before addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int resId = 0;
		int id = 0;

		resId = _activity.getResources().getIdentifier("custom_webview",
				"layout", _activity.getPackageName());
		LayoutInflater mInflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the LayoutParams given to addContentView decide its size.
		_mContent = mInflater.inflate(resId, null);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Margins in dp chosen by orientation: 20 by 60 in landscape, 40 by 60 in portrait.
		final float[] dimensions = (getContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? DIMENSIONS_DIFF_LANDSCAPE
				: DIMENSIONS_DIFF_PORTRAIT;

		if (_fullScreen) {
			addContentView(_mContent, new LinearLayout.LayoutParams(
					display.getWidth(), display.getHeight()));

		} else {
			// Example: portrait at density 2.0 on a 1080 by 1920 display subtracts
			// (int)(40*2+0.5)=80 and (int)(60*2+0.5)=120, giving 1000 by 1800 pixels.
			addContentView(
					_mContent,
					new LinearLayout.LayoutParams(display.getWidth()
							- (int) (dimensions[0] * scale + 0.5f), display
							.getHeight() - (int) (dimensions[1] * scale + 0.5f)));
		}
		id = _activity.getResources().getIdentifier("layout_top", "id",
				_activity.getPackageName());

		// draw top
		RelativeLayout layoutTop = (RelativeLayout) findViewById(id);

		// The condition is constant, so the top bar is always visible.
		if (true) {
			layoutTop.setVisibility(RelativeLayout.VISIBLE);
		} else {
			layoutTop.setVisibility(RelativeLayout.GONE);
		}

		id = _activity.getResources()
				.getIdentifier("button_home", "id",
						_activity.getPackageName());
		Button btnhome = (Button) findViewById(id);
		btnhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home reloads the current _URL, which LoadURL replaces; a null or empty one does
				// nothing.
				if (_URL != null && _URL.length() >= 1) {
					mWebView.loadUrl(_URL);
				}
			}
		});

		id = _activity.getResources().getIdentifier("button_back", "id",
				_activity.getPackageName());
		final Button btnback = (Button) findViewById(id);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back and forward move only when the WebView history allows. Otherwise the tap
				// does nothing.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});

		id = _activity.getResources().getIdentifier("button_forward", "id",
				_activity.getPackageName());
		final Button btnforward = (Button) findViewById(id);
		btnforward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});

		id = _activity.getResources().getIdentifier("button_refresh", "id",
				_activity.getPackageName());
		final Button btnrefresh = (Button) findViewById(id);
		btnrefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.reload();
			}
		});

		id = _activity.getResources().getIdentifier(
				"button_backtogame_korea", "id",
				_activity.getPackageName());

		Button btnclose = (Button) findViewById(id);
		btnclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the dialog, then tells Unity "OnClose".
				dismiss();
				UnityPlayer.UnitySendMessage(_goName, "OnClose", "none");
			}
		});

		id = _activity.getResources()
				.getIdentifier("webView_main", "id",
						_activity.getPackageName());
		mWebView = (WebView) findViewById(id);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new FbWebViewClient());
		// A null URL leaves the WebView blank. Otherwise _usePostUrl picks between a POST and a
		// plain load.
		if (_URL != null) {
			if (_usePostUrl == false) {
				mWebView.loadUrl(_URL);
			} else {
				Log.e("unity", "shouldOverrideUrlLoading=" + _URL);
				mWebView.postUrl(_URL, _postData);
			}
		}

	}

	/**
	 * Relies on mWebView, which is set only in setUpWebView, so call it after the dialog has been
	 * shown. The new URL also becomes the Home button's target.
	 */
	public void LoadURL(String url) {
		_URL = url;

		mWebView.loadUrl(_URL);
	}

	public void SetMargins(int L, int T, int R, int B) {
		// Places the inflated content at the given pixel box inside its parent, bypassing its
		// LayoutParams.
		_mContent.layout(L, T, R, B);
	}

	private class FbWebViewClient extends WebViewClient {
		private String _url;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every link is reported to Unity and then loaded explicitly on the UI thread.
			// Returning true cancels the WebView's own handling, so the page still opens, but only
			// through that explicit call.
			try {
				if (_goName != null) {
					UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);
				}

				// Kept in a field so the Runnable reads the latest URL.
				_url = url;

				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(_url);
					}
				});

			} catch (Exception e) {

			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				// Pages whose URL contains "mi_server" get an extra "OnWebCall" before the
				// "OnFinish" that every page receives.
				if (url.contains("mi_server")) {
					if (_goName != null) {
						UnityPlayer
								.UnitySendMessage(_goName, "OnWebCall", url);
					}
				}

				UnityPlayer.UnitySendMessage(_goName, "OnFinish", url);

			} catch (Exception e) {

			}
		}
	}

}
