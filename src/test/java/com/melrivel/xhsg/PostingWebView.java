package com.melrivel.xhsg;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow, which also records what was posted and the last WebView used. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
	static PostingWebView last;
	String postedUrl;
	byte[] postedData;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		last = this;
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
		last = this;
	}

	WebView view() {
		return (WebView) realView;
	}
}
