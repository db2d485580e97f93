/*
 * Runs on the handler's thread after a compose send ends. It closes the progress dialog, stops
 * location updates, and then reports the result by msg.what: 0 carries a TwitterException and 1
 * means the tweet was sent. The form is reset for every message code.
 */
package com.galvilin.t4t;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import twitter4j.TwitterException;

class ComposeHandler extends Handler {
	final ComposeActivity activity;
	ComposeHandler(ComposeActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		// The location manager can be null. Updates are removed only from a non-null manager.
		if(activity.locationManager!=null) {
			activity.locationManager.removeUpdates(activity);
		}
		super.handleMessage(msg);
		switch(msg.what) {
		case 0:
			TwitterException te=(TwitterException)msg.obj;
			AppNavigator.showTwitterError(activity, te, 0);
			break;
		case 1:
			AppNavigator.showErrorDialog(activity, activity.getString(R.string.compose_tweet_sent));
			// Kick off a refresh to draw in newly posted tweets, 2500 milliseconds later; the
			// screen goes on meanwhile
			final Intent i=new Intent(activity.getApplicationContext(),T4TService.class);
			i.putExtra("LOGINS_ONLY", true);
			// The Runnable runs on this handler's looper once the delay passes. The Intent is
			// final so that the anonymous class can capture it.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.getApplicationContext().startService(i);
				}
			}, 2500);
			break;
		default:
			break;
		}
		// This also runs for unknown codes that fall through to default.
		activity.resetForm();
	}
}
