/*
 * Deletes one status through TwitterHelper on a background thread; ReaderHandler turns the posted
 * result into a refresh of the signed-in user's tweets or an error dialog.
 */
package com.galvilin.t4t;

import android.os.Message;

import twitter4j.TwitterException;

/**
 * Runs off the UI thread and reports to activity.handler: what 1 on success, what 0 with the
 * TwitterException in obj.
 */
class DeleteTweetTask implements Runnable {
	/**
	 * Always overwritten by the constructor, so the 0 never reaches deleteTweet.
	 */
	long statusId=0;
	final ReaderActivity activity;
	
	public DeleteTweetTask(ReaderActivity activity, final long statusId) {
		this.activity = activity;
		this.statusId = statusId;
	}

	@Override
	public void run() {
		try {
			// The success message is built only after deleteTweet returns without throwing.
			TwitterHelper.deleteTweet(statusId);
			// Message.obtain reuses pooled messages instead of allocating new ones.
			Message m=Message.obtain();
			m.what=1;// success
			activity.handler.sendMessage(m);
		} catch (TwitterException e) {
			Message m=Message.obtain();
			m.obj=e;
			m.what=0;//error
			activity.handler.sendMessage(m);
		}			
	}
}
