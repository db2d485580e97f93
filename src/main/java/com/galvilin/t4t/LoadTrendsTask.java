/*
 * Background job that loads trend locations and then the trends for them. It sends the trend list
 * to the search activity's handler as message 10, or the TwitterException as message 0 if either
 * load fails.
 */
package com.galvilin.t4t;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;

class LoadTrendsTask implements Runnable {

	final SearchActivity activity;

	LoadTrendsTask(SearchActivity activity) {
		this.activity = activity;
	}

	public void run() {
		List trendList = new ArrayList();
		List trendLocations = new ArrayList();
		try {
			TwitterHelper.loadTrendLocations(trendLocations);
			// Relies on trendLocations having just been filled by loadTrendLocations.
			TwitterHelper.loadTrends(trendLocations, trendList);										
			Message message = Message.obtain();									
			message.obj = trendList;																
			message.what = 10;						
			activity.handler.sendMessage(message);	
		} catch (TwitterException e) {
			Message message = Message.obtain();			
			message.obj = e;				
			message.what = 0;
			activity.handler.sendMessage(message);
		}
	}
}
