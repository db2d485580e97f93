/*
 * Checks the stored token on a background thread and reports to LoginActivity's handler: 1 when
 * the token is valid, 2 when it is invalid, and 0 with the TwitterException as obj. When the token
 * is valid and no followed users are stored, it first imports friends, or top users when none are
 * imported, and then refreshes all users.
 */
package com.galvilin.t4t;

import android.os.Message;

import twitter4j.TwitterException;

class LastUserLoginTask implements Runnable {
	
	final LastUserClickListener listener;
	
	LastUserLoginTask(LastUserClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run()
	{
		try {
			// A TwitterException from any step, including the imports, is sent as 0, and no later
			// step runs.
			boolean isTokenValid = TwitterHelper.verifyLogin(listener.activity);

			if (isTokenValid) {
				T4TApplication application = (T4TApplication) listener.activity.getApplication();

				UserDatabase userDb = new UserDatabase(listener.activity);
				int unauthenticatedCount = userDb.countUnauthenticatedUsers();
				if (unauthenticatedCount == 0) {
					int numImported = application.importFriends();
					if (numImported == 0) {
						application.importTopUsers();
					}
					application.updateUsers(UserFetchFilter.ALL_USERS);
				}

				Message response = Message.obtain();
				response.what = 1;
				listener.activity.handler.sendMessage(response);
			} else {
				Message response = Message.obtain();
				response.what = 2;
				listener.activity.handler.sendMessage(response);
			}
		} catch (TwitterException te) {
		    Message response = Message.obtain();
			response.obj = te;
			response.what = 0;
			listener.activity.handler.sendMessage(response);
		}
		return;
	}
}
