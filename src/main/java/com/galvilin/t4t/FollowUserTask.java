package com.galvilin.t4t;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import twitter4j.TwitterException;
import twitter4j.User;

/** Runnable that looks up a user with the Twitter API and adds them to the local user database. */
class FollowUserTask implements Runnable {
	String 				screenName;
	Handler 			handler;
	Context 			context;
	
	final AppNavigator host;
	
	public FollowUserTask(AppNavigator appNavigator, Context ctx, Handler h, String scrName) {
		this.host = appNavigator;
		context = ctx;
		screenName = scrName;
		handler = h;
	}
	
	@Override
	public void run() {
		try {
			User user = TwitterHelper.fetchUser(screenName);
			UserDatabase db = new UserDatabase(context);
			// Stores the screen name returned by the API rather than the requested one, with 0 as
			// its id.
			db.addUser(user.getScreenName(), 0);
			
			Message msg = Message.obtain();
			// what 14 signals success and carries no obj.
			msg.what = 14;
			handler.sendMessage(msg);
			
		} catch (TwitterException e) {
			Message msg = Message.obtain();
			msg.obj = e;
			// what 0 carries the TwitterException in obj, the same code UserLookupTask uses.
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
}  // end FollowUserTask
