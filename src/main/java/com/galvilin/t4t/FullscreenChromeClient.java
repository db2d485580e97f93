package com.galvilin.t4t;

import android.view.View;
import android.webkit.WebChromeClient;

/** Lets a WebView show its custom (fullscreen) view in the activity's container. */
class FullscreenChromeClient extends WebChromeClient {
	final WebViewActivity activity;
	
	FullscreenChromeClient(WebViewActivity wa) {
		super();
		activity = wa;
	}
	
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		T4TApplication.webView.setVisibility(View.GONE);
		
		// if a view already exists then immediately terminate the new one
		if (activity.customView != null) {
			// Only one custom view is shown at a time; a second one is ended at once through its
			// own callback.
			callback.onCustomViewHidden();
			return;
		}

		activity.fullscreenContainer.addView(view);
		activity.customView = view;
		activity.customViewCallback = callback;
		activity.fullscreenContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onHideCustomView() {
		if (activity.customView == null)
			return;
		
		// Hide the custom view.
		activity.customView.setVisibility(View.GONE);
		// Remove the custom view from its container.
		activity.fullscreenContainer.removeView(activity.customView);
		// customView is cleared before the callback runs, so a later onShowCustomView is accepted.
		activity.customView = null;
		activity.fullscreenContainer.setVisibility(View.GONE);
		activity.customViewCallback.onCustomViewHidden();
		// Show the content view.
		T4TApplication.webView.setVisibility(View.VISIBLE);
	}
}
