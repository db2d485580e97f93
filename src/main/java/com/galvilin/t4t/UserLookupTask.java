package com.galvilin.t4t;

import android.os.Handler;
import android.os.Message;

import twitter4j.TwitterException;
import twitter4j.User;

/** Runnable for looking up a user's info using the Twitter API and posting it to a handler. */
class UserLookupTask implements Runnable {
	String 					screenName;
	Handler 				handler;	
	final AppNavigator 		host;
	
	public UserLookupTask(AppNavigator appNavigator, Handler h, String scrName) {
		this.host = appNavigator;
		screenName = scrName;
		handler = h;
	}
	
	/**
	 * The fetch runs on the calling thread; the result is handled on the handler's thread.
	 */
	@Override
	public void run() {
		try {
			User user = TwitterHelper.fetchUser(screenName);
			Message msg = Message.obtain();
			msg.obj = user;
			// what 13 carries the fetched User in obj.
			msg.what = 13;
			handler.sendMessage(msg);
			
		} catch (TwitterException e) {
			Message msg = Message.obtain();
			msg.obj = e;
			// what 0 carries the TwitterException in obj.
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
}  // end UserLookupTask
