/*
 * Background job that runs a Twitter search and joins the results into one text. It sends the text
 * to the search activity's handler as message 1, or the TwitterException as message 0.
 */
package com.galvilin.t4t;

import android.os.Message;

import java.util.Iterator;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

class SearchTweetsTask implements Runnable {

	final SearchActivity activity;
	
	private final String query;

	SearchTweetsTask(SearchActivity activity, String query) {
		this.activity = activity;
		this.query = query;
	}

	@Override
	public void run() {
		try {						
						
			Twitter twitter = TwitterHelper.getTwitter();
			
			Query query = new Query(this.query);
			
			// One request for up to 50 tweets; no further pages are fetched.
			query.setCount(50);
			
			QueryResult result = twitter.search(query);
			String str = "";
			Iterator iter = result.getTweets().iterator();
			while (iter.hasNext()) {
				Status status = (Status)iter.next();
				// Each tweet becomes "@name - text" plus a blank line. For example, two results
				// give "@a - hi\n\n@b - yo\n\n", and no results leave the empty string.
				str = str + "@" + status.getUser().getScreenName() + " - " + status.getText() + "\n\n";
			}
			Message message = Message.obtain();									
			message.obj = str;																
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
