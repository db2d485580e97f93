/*
 * Retweets one status off the UI thread and reports to the reader's handler, which treats success
 * like a delete and starts the service to fetch the signed-in user's tweets again.
 */
package com.galvilin.t4t;

import android.os.Message;

import twitter4j.TwitterException;

public class RetweetTask implements Runnable {

	final ReaderActivity activity;
	
	long statusId;

	public RetweetTask(ReaderActivity activity, long statusId) {
		this.activity = activity;
		this.statusId = statusId;		
	}

	/**
	 * Success is posted as what 1, and a TwitterException as what 0 with the exception in obj.
	 */
	@Override
	public void run() {
		try {															
			TwitterHelper.retweet(statusId);
				
			// Only reached when retweet returns, so what 1 is posted only after the retweet went
			// through.
			Message message = Message.obtain();
			message.what = 1;
			activity.handler.sendMessage(message);
		} catch (TwitterException e) {
			Message message = Message.obtain();
			message.obj = e;
			message.what = 0;
			activity.handler.sendMessage(message);
		}
	}
}
