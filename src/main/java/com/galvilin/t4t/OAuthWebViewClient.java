package com.galvilin.t4t;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvilin.t4t.query.QueryParser;

class OAuthWebViewClient extends WebViewClient {
	final OAuthAccessTokenActivity activity;

	OAuthWebViewClient(OAuthAccessTokenActivity activity) {
		this.activity = activity;
	}
	
	// Handles the OAuth callback URL once the WebView has loaded it
	@Override
	public void onPageFinished(WebView view, String url) {
		if (url.startsWith("http://127.0.0.1")) {
			if (url.indexOf("oauth_token=") != -1) {
				// This static counter lets only the first token callback start a task, while later
				// callbacks only raise it. AccessTokenTask also reads it to decide whether a 401
				// is reported.
				OAuthAccessTokenActivity.loginAttempts++;
				if (OAuthAccessTokenActivity.loginAttempts <= 1) {

					AccessTokenTask task = new AccessTokenTask(this, url);
					Thread requestThread = new Thread(null, task, "LoadNewUsersBackground");
					requestThread.start();

					if (OAuthAccessTokenActivity.setupDialog != null) {
						OAuthAccessTokenActivity.setupDialog.dismiss();
					}
					OAuthAccessTokenActivity.setupDialog.setMessage(activity.getString(R.string.downloading_follow_list));
					OAuthAccessTokenActivity.setupDialog.setProgress(0);
					// The maximum is 1, so the single 803 that AccessTokenTask sends after
					// importing follows fills the bar.
					OAuthAccessTokenActivity.setupDialog.setMax(1);
					OAuthAccessTokenActivity.setupDialog.show();

					// Hide the web site login
					view.setVisibility(View.INVISIBLE);				
				}
			} else if (url.indexOf("error=") != -1) {
				view.setVisibility(View.INVISIBLE);	
				
				// delete the token so that the authorization process can be started over again
				UserDatabase userDb = new UserDatabase(activity);
				userDb.clearAuthenticatedUsers();

				// restart the login screen
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	final String getQueryParameter(String originalUrl, String param) {
		final String query = originalUrl.substring(originalUrl.indexOf("?", 0) + 1, originalUrl.length());
		QueryParser qp = new QueryParser(query);
		return qp.getParameter(param);
	}
}
