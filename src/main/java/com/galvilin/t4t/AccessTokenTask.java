/*
 * Runs on a background thread after the OAuth callback: it exchanges the callback URL's
 * oauth_verifier for an access token on the shared Twitter instance, saves the token, seeds the
 * followed-user list if it is empty, then downloads tweets and mentions. Progress and the result
 * reach the UI only as messages on the activity's handler, which OAuthHandler turns into dialog
 * updates (800, 801, 803), the tab screen (1) or an error (0, with the exception as obj).
 */
package com.galvilin.t4t;

import android.os.Build;
import android.os.Message;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

class AccessTokenTask implements Runnable {

	final OAuthWebViewClient listener;
	private final String url;
	
	AccessTokenTask(OAuthWebViewClient listener, String url) {
		this.listener = listener;
		this.url = url;
	}
	
	@Override
	public synchronized void run() {
		try {
			T4TApplication application = (T4TApplication) listener.activity.getApplication();
			listener.getQueryParameter(url, "oauth_token");
			String oauthVerifier = listener.getQueryParameter(url, "oauth_verifier");
			Twitter t = TwitterHelper.getTwitter();
			if (t == null) {
				t = TwitterHelper.createTwitter();
			}
			AccessToken at = t.getOAuthAccessToken(oauthVerifier);
			TwitterHelper.setTwitter(t);
			t.setOAuthAccessToken(new AccessToken(at.getToken(), at.getTokenSecret()));

			String oAuthAccessToken = at.getToken();
			String oAuthAccessTokenSecret = at.getTokenSecret();
			
			TwitterHelper.saveCredentials(listener.activity.getApplicationContext(), oAuthAccessToken, oAuthAccessTokenSecret);
										
			UserDatabase userDb = new UserDatabase(listener.activity);
			int unauthenticatedCount = userDb.countUnauthenticatedUsers();
			// Followed users are imported only when none are stored yet, with top users as the
			// fallback when no friends are imported. The 803 fills the dialog that
			// OAuthWebViewClient set to a maximum of 1.
			if (unauthenticatedCount == 0) {
				int numImported = application.importFriends();
				if (numImported == 0) {
					application.importTopUsers();
				}
				listener.activity.handler.sendEmptyMessage(803);
			}
			
			listener.activity.handler.sendEmptyMessage(800);
			application.updateUsersWithProgress(UserFetchFilter.ALL_USERS, listener.activity.handler);
			
			// Begin to update the Mentions for the new user
			listener.activity.handler.sendEmptyMessage(801);
			application.updateMentions(listener.activity.handler);
		} catch (TwitterException e) {
			e.printStackTrace();
			int code = e == null ? 0 : e.getStatusCode();

			// On SDK 11 and later (or 0), a 401 is dropped with no message sent when loginAttempts
			// is 1, or when it is 2 and authFinished is not yet set. For example, 3 attempts is
			// always reported.
			if (code == 401) {
				if (Build.VERSION.SDK_INT == 0 || Build.VERSION.SDK_INT >= 11) {
					if (OAuthAccessTokenActivity.loginAttempts == 1 || 
							OAuthAccessTokenActivity.loginAttempts == 2 && !OAuthAccessTokenActivity.authFinished) {
						// this 401 is not reported to the user
						OAuthAccessTokenActivity.authFinished = true;
						return;
					}
					OAuthAccessTokenActivity.authFinished = true;
				}
			}
			
			Message msg = Message.obtain();
			msg.obj = e;
			msg.what = 0;
			listener.activity.handler.sendMessage(msg);
			return;
		}

		Message msg = Message.obtain();
		msg.what = 1;
		listener.activity.handler.sendMessage(msg);
	}
}
