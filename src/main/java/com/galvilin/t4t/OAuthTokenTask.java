/*
 * Starts an OAuth sign-in. On a background thread it creates a Twitter client, stores it as
 * TwitterHelper's shared instance, asks for a request token with the callback URL, and resets the
 * activity's static login state. The handler then gets the authorization URL to open, or the
 * exception.
 */
package com.galvilin.t4t;

import android.os.Message;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Gets a request token off the UI thread and sends the authorization URL to the activity's
 * handler as what 2, or the TwitterException as what 0.
 */
class OAuthTokenTask implements Runnable {
	// OAuthWebViewClient handles the pages that start with this loopback address
	static final String CALLBACK_URL = "http://127.0.0.1/t4t-callback";

	final OAuthAccessTokenActivity activity;

	OAuthTokenTask(OAuthAccessTokenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// One message is obtained before the try, and either branch fills it, so exactly one
		// message is sent per run.
		Message msg = Message.obtain();
		try {
			// AccessTokenTask reuses this shared instance, which holds the request token.
			Twitter twitter = TwitterHelper.createTwitter();
			TwitterHelper.setTwitter(twitter);
			// The token is kept in a static field, so it outlives this task and the activity
			// instance that started it.
			OAuthAccessTokenActivity.requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
			// a new login: its callback may start one AccessTokenTask
			OAuthAccessTokenActivity.loginAttempts = 0;
			OAuthAccessTokenActivity.authFinished = false;
			msg.what = 2;
			msg.obj = OAuthAccessTokenActivity.requestToken.getAuthorizationURL();
		} catch (TwitterException e) {
			msg.what = 0;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
