/*
 * Loads the URL in a broadcast's "urlString" extra into the shared WebView, ignoring broadcasts
 * that lack it.
 */
package com.galvilin.t4t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

/** Loads URLs received by broadcast into the application's WebView. */
class UrlBroadcastReceiver extends BroadcastReceiver {
	final WebViewActivity activity;
	
	UrlBroadcastReceiver(WebViewActivity wa) {
		super();
		activity = wa;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("urlString");
		
		// isNetworkUrl accepts only http and https URLs, so any other scheme is dropped.
		if ( url != null && URLUtil.isNetworkUrl(url) ) {
			T4TApplication.webView.loadUrl(url);
		}
	}
	
}
