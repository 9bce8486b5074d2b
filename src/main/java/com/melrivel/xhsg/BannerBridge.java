/*
 * Loads a banner page in one of two ways, chosen by bVisibility: visibly, through a BannerDialog
 * sized x by y, or hidden, in a WebView this object keeps but places in no view. In the hidden
 * case, FbWebViewClient catches each link the page follows and sends its URL to Unity as an
 * OnWebCall message for _goName. Destory releases whichever of the two Init created.
 */
package com.melrivel.xhsg;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class BannerBridge {

	private String				_goName;
	private BannerDialog _bannerDialog = null;
	private WebView mWebView = null;
	
	public BannerBridge() {
		
	}
	
	public void Init(Context context, String goName, String strURL, int x, int y, boolean bVisibility) {
		
		// _goName is set only on the hidden path; the dialog keeps its own copy of goName.
		if(bVisibility) {
			_bannerDialog = new BannerDialog(context, goName, strURL, x, y);
			_bannerDialog.show();
		}
		else {
			
			_goName = goName;
			
			mWebView = new WebView(context);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);			
			mWebView.getSettings().setJavaScriptEnabled(true);			
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);			
			mWebView.setVerticalScrollbarOverlay(true);			
			mWebView.setWebViewClient(new FbWebViewClient());
			
			// 페이지 로딩			
			mWebView.loadUrl(strURL);
		}
	}
	
	public void Destory() {
		if (_bannerDialog != null) {
			_bannerDialog.dismiss();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
	}


	private class FbWebViewClient extends WebViewClient {

		private String _url;

		@Override		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if(_goName != null){				
					UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);	
				}
			} catch (Exception e) {
			}		
			// Returning true stops the WebView from loading the link itself, so the link is only
			// reported.
			return true;	
		}
		
	}


}
