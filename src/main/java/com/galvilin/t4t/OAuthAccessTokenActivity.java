/*
 * Runs the OAuth sign-in in a fresh WebView on every resume. It first deletes the WebView
 * databases, cache, form data and cookies, so no earlier session carries over. It then starts an
 * OAuthTokenTask on a background thread and shows a spinner. The dialogs, attempt counter, finish
 * flag and request token are static, so they are shared across instances of this activity.
 */
package com.galvilin.t4t;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import twitter4j.auth.RequestToken;

public class OAuthAccessTokenActivity extends Activity {

	// logger
	private static final String LOG_TAG = OAuthAccessTokenActivity.class.getSimpleName();
	// progress dialogs for oauth and server setup
	static ProgressDialog progressDialog = null;
	/**
	 * A horizontal progress bar with a maximum of 10 is prepared here but not shown by this class.
	 * Each onCreate replaces the shared instance.
	 */
	static ProgressDialog setupDialog = null;
	static int loginAttempts = 0;
	static boolean authFinished = false;
	static RequestToken requestToken = null;

	// controls - we create it instead
	WebView webView = null;
	// handler for messages sent by the worker thread
	Handler handler = new OAuthHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupDialog = new ProgressDialog(this);
		setupDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setupDialog.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_bar1));
		setupDialog.setTitle(getString(R.string.please_wait));
		setupDialog.setMax(10);
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Deletion failures are ignored, so a missing database does not stop the login.
			getApplicationContext().deleteDatabase("webview.db");
		}
		catch (Exception e) {
		}
		try {
			getApplicationContext().deleteDatabase("webviewCache.db");
		}
		catch (Exception e) {
		}

		// A new WebView replaces the previous content on each resume, and OAuthWebViewClient gets
		// this activity.
		webView = new WebView(this);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setUserAgentString("whatever");
		webView.clearCache(true);
		webView.clearFormData();
		webView.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new OAuthWebViewClient(this));

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removing every cookie keeps a previous account's session from being reused.
		cookieManager.removeAllCookie();

		setContentView(webView);

		// get the token then authorize
		OAuthTokenTask bgTask = new OAuthTokenTask(this);
		// The token request runs off the UI thread. The spinner below is shown right after it
		// starts.
		new Thread(null, bgTask, "OAuthBGThread").start();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this,
				getString(R.string.please_wait), getString(R.string.login_pre_auth_msg), true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Both static dialogs are dismissed, so neither stays on screen after the activity leaves
		// the foreground.
		if (setupDialog != null) {
			setupDialog.dismiss();
		}
	}
}
