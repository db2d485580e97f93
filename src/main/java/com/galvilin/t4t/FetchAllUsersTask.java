/*
 * Background job that refreshes every user and then mentions, reporting to the reader activity's
 * handler. The handler gets the update's progress messages, 801 between the two steps and 800 when
 * both finish. If either step throws, it gets 0 carrying the TwitterException.
 */
package com.galvilin.t4t;

import android.os.Message;

import twitter4j.TwitterException;

public class FetchAllUsersTask implements Runnable {

	final ReaderActivity activity;

	public FetchAllUsersTask(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {						
			T4TApplication app = (T4TApplication) activity.getApplication();
			
			app.updateUsersWithProgress(UserFetchFilter.ALL_USERS, activity.handler);

			activity.handler.sendEmptyMessage(801);	
			
			app.updateMentions(activity.handler);
						
			Message message = Message.obtain();
			message.what = 800;
			activity.handler.sendMessage(message);
		} catch (TwitterException e) {
			Message message = Message.obtain();
			message.obj = e;
			message.what = 0;
			activity.handler.sendMessage(message);
		}
	}
}
