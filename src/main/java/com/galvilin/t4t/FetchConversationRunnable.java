package com.galvilin.t4t;

import android.os.Message;

import java.util.ArrayList;

import twitter4j.TwitterException;

/**
 * Loads the conversation of a status in the background and passes
 * the list of tweets to the activity's handler.
 *
 */
class FetchConversationRunnable implements Runnable {
	final ReaderActivity activity;
	
	long statusId=0;
	
	public FetchConversationRunnable(ReaderActivity activity, final long statusId) {
		this.activity = activity;
		this.statusId = statusId;
	}
	
	@Override
	public void run() {
		try {
			// getConversationList fills this list. It is sent as obj with what 10, even when
			// empty.
			ArrayList tweets=new ArrayList();
			TwitterHelper.getConversationList(statusId, tweets);
			Message m=Message.obtain();
			m.obj=tweets;
			m.what=10;// conversation loaded
			activity.handler.sendMessage(m);
		} catch (TwitterException e) {
			Message m=Message.obtain();
			m.obj=e;
			m.what=0;//error
			activity.handler.sendMessage(m);
		}
	}
	
}
