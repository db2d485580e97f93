/*
 * Shows a progress dialog while the shared WebView loads a page and dismisses it when a load that
 * was not redirected finishes. The loading and redirected flags carry state between the three
 * callbacks.
 */
package com.galvilin.t4t;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a progress dialog while the WebView loads a new page. */
class WebViewLoadClient extends WebViewClient {
	final WebViewActivity activity;
	boolean loading = true;
	boolean redirected = false;
	
	WebViewLoadClient(WebViewActivity wa) {
		super();
		activity = wa;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// loading turns false once a page has started, so a URL override before that page finishes
		// counts as a redirect.
		if ( !loading )
			redirected = true;

		loading = false;
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		loading = false;

		// The null check keeps one dialog across a redirect instead of stacking a new one.
		if ( activity.progressDialog == null ) {
			activity.progressDialog = ProgressDialog.show(
					activity, activity.getString(R.string.please_wait), activity.getString(R.string.retrieving_data), true);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if ( ! redirected )
			loading = true;

		// A redirected load only clears the flag here, keeping the dialog up until the target page
		// finishes.
		if (loading && !redirected) {
			if ( activity.progressDialog != null && activity.progressDialog.isShowing() ) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
		}
		else {
			redirected = false;
		}
	}
}
