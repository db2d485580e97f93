/*
 * Background job that posts the compose text, with an optional photo and location, either as a
 * reply or as a plain tweet. On success it sends message 1 to the compose activity's handler; on
 * failure, message 0 with the TwitterException.
 */
package com.galvilin.t4t;

import android.location.Location;
import android.os.Message;

import java.io.File;

import twitter4j.TwitterException;

class SendTweetTask implements Runnable {

	final ComposeActivity activity;
	
	private final String text;

	SendTweetTask(ComposeActivity activity, String text) {
		this.activity = activity;
		this.text = text;						
	}

	@Override
	public void run() {
		try {							
			File photoFile = null;
			
			// A null or empty photoPath means no photo is attached.
			if (activity.photoPath!=null && activity.photoPath.length()>0) {										
				photoFile = new File(activity.photoPath);				
			}
			
			Location loc = null;
			if (activity.lastLocation!=null) {
				// The Location copy constructor gives the post a snapshot of lastLocation taken at
				// this moment.
				loc = new Location(activity.lastLocation);
			}
						
			// A positive replyToStatusId or any replyToUserName sends the post as a reply.
			if (activity.replyToStatusId>0 || activity.replyToUserName!=null) {								
				TwitterHelper.postReply(text, activity.replyToUserName, activity.replyToStatusId, 
						photoFile, loc);
			}
			else {				
				TwitterHelper.postTweet(text, photoFile, loc);										
			}
			Message message = Message.obtain();
			message.what = 1;
			activity.handler.sendMessage(message);
		} catch (TwitterException e) {
			if (e!=null) {
				// On a 403 no message is sent at all, so the handler hears nothing about that
				// failure.
				if (e.getStatusCode()!=403) { // Status 403 is not reported
					Message message = Message.obtain();
					message.obj = e;
					message.what = 0;
					activity.handler.sendMessage(message);
				}
			}
		}
	}
}
