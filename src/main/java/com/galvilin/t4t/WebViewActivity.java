package com.galvilin.t4t;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 
 * WebViewActivity represents a browser. The browser initially 
 * shows the instructions, until the user navigates elsewhere.
 *
 */
public class WebViewActivity extends Activity {
	
	private static final String TAG = WebViewActivity.class.getSimpleName();
	
	UrlBroadcastReceiver receiver;
	IntentFilter filter;

	private FullscreenChromeClient chromeClient;
	FrameLayout fullscreenContainer;
	FrameLayout mainContent;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	ProgressDialog progressDialog=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// The receiver and filter are built once here; registration happens in onResume and ends
		// in onPause.
		receiver=new UrlBroadcastReceiver(this);
		filter=new IntentFilter("com.galvilin.t4t.WEBVIEW");// explicit action for clients
		setContentView(R.layout.webview);
		setupWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver only gets broadcasts while the
		// activity is in the foreground.
		unregisterReceiver(receiver);
		// Cleared, so that the next page start shows a new dialog.
		if(progressDialog!=null)
			progressDialog.dismiss();
		progressDialog=null;
		// Ends a custom (fullscreen) view that this instance shows.
		if(chromeClient!=null)
			chromeClient.onHideCustomView();
	}

	// Resume life cycle method
	@Override
	protected void onResume() {
		// The registration below accepts only senders holding the ALLOW_SEND permission.
		super.onResume();
		// register to receive intents with actions matching the filter
		super.registerReceiver(receiver, filter, "com.galvilin.t4t.ALLOW_SEND_T4T_INTENTS", null);
	}
	
	private void setupWebView() {

		// setup both content views and the fullscreen video feature
		fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
		mainContent = (FrameLayout) findViewById(R.id.main_content);		
		// The WebView is kept in T4TApplication so it survives activity re-creation. It is
		// configured and given the instructions only the first time; each instance sets the
		// clients to itself.
		if(T4TApplication.webView == null) {
			T4TApplication.webView = new WebView(WebViewActivity.this);
			T4TApplication.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			T4TApplication.webView.getSettings().setLoadWithOverviewMode(true);
			T4TApplication.webView.getSettings().setLoadsImagesAutomatically(true);
			T4TApplication.webView.getSettings().setDomStorageEnabled(true);
	        T4TApplication.webView.getSettings().setJavaScriptEnabled(true);
	        T4TApplication.webView.getSettings().setDomStorageEnabled(true);
	        T4TApplication.webView.getSettings().setSupportZoom(true);
	        T4TApplication.webView.getSettings().setBuiltInZoomControls(true);
			// load the initial instructions if entering the application
			T4TApplication.webView.loadData(getString(R.string.webview_instructions), "text/html", "utf-8");
		}
		T4TApplication.webView.setWebViewClient(new WebViewLoadClient(this));
		chromeClient = new FullscreenChromeClient(this);
		T4TApplication.webView.setWebChromeClient(chromeClient);
		// A view can have only one parent. The shared WebView is detached from the layout of an
		// earlier instance that still holds it, as onConfigurationChanged does for this one.
		if (T4TApplication.webView.getParent() != null) {
			((ViewGroup) T4TApplication.webView.getParent()).removeView(T4TApplication.webView);
		}
		mainContent.addView(T4TApplication.webView);  		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//should only happen for landscape/portrait mode change; remove existing webview, and re-create the webview in the right toplevel framelayout
		if(T4TApplication.webView != null) {
			// Detach before setContentView replaces the layout, so that addView in setupWebView
			// does not find the WebView still attached.
			mainContent.removeView(T4TApplication.webView);
		}
		super.onConfigurationChanged(newConfig);
	    setContentView(R.layout.webview);  
	    setupWebView();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the shared WebView's state together with the activity state.
		T4TApplication.webView.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shared WebView's history together with the activity state.
		T4TApplication.webView.saveState(outState);
	}

}
