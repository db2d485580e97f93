package com.galvilin.t4t;

import android.os.Message;
import android.widget.BaseAdapter;

import twitter4j.TwitterException;

/**
 * Loads a user's tweets in the background and passes the result
 * to the activity's handler.
 *
 */
public class FetchTimelineRunnable implements Runnable {
	final ReaderActivity activity;
	
	String userName; // the user to query
	BaseAdapter adapter;
	int what;// message code sent to the handler
	TimelineCache store;
	
	public FetchTimelineRunnable(ReaderActivity activity, String userName, BaseAdapter adapter, int what, TimelineCache store) {
		this.activity = activity;
		this.userName = userName;
		this.adapter = adapter;
		this.what = what;
		this.store = store;
	}

	@Override
	public void run() {
		try {
			int size=((T4TApplication)activity.getApplication()).loadUserTweets(userName);
			// The size==0 check is already covered by size<15. Under 15 loaded tweets sets hasMore
			// for this user in store.
			if(size==0 || size<15) {
				store.setHasMore(userName, true);
			}
			// The holder tells the handler which user and adapter to refresh. what is chosen by
			// the caller, for example 11 for older tweets.
			AdapterHolder holder=new AdapterHolder(activity);
			holder.userName=userName;
			holder.adapter=adapter;
			Message m=Message.obtain();
			m.obj=holder;
			m.what=what;
			activity.handler.sendMessage(m);
		}catch(TwitterException e) {
			Message m=Message.obtain();
			m.obj=e;
			m.what=0;//error
			activity.handler.sendMessage(m);
		}
	}
	
}
