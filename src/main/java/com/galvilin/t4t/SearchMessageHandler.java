/*
 * Handles results from the search screen's background tasks, dismissing the progress dialog first.
 * Code 1 shows result text with links, 13 opens a profile dialog for a User, 10 opens the trending
 * topics dialog, 0 shows the Twitter error, and 14 starts T4TService for uncached users only.
 * Other codes only dismiss.
 */
package com.galvilin.t4t;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import twitter4j.TwitterException;
import twitter4j.User;

class SearchMessageHandler extends Handler {

	final SearchActivity activity;

	SearchMessageHandler(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {

		// Every message dismisses it, so progressDialog must be set before any message arrives; a
		// null value would throw here.
		activity.progressDialog.dismiss();
		
		super.handleMessage(message);
		switch (message.what) {
		case 1: {
			String text = (String) message.obj;
			activity.resultsView.setText(text);
			activity.resultsView.gatherLinks(text);
			break;
		}
		case 13: {
			User user = (User) message.obj;
			// An open profile dialog is closed before a new one is made, so only one shows; the
			// trends case below does the same.
			if (activity.profileDialog != null) {
				activity.profileDialog.dismiss();
			}
			AppNavigator navigator = new AppNavigator();
			activity.profileDialog = new ProfileDialog(navigator, activity, user, activity);
			activity.profileDialog.show();
			break;
		}
		case 10: {
			List trends = (List) message.obj;
			if (activity.trendsDialog != null) {
				activity.trendsDialog.dismiss();
			}
			activity.trendsDialog = new TrendingTopicsDialog(activity, activity, trends);
			activity.trendsDialog.show();
			break;
		}
		case 0: {
			TwitterException ex = (TwitterException) message.obj;
			AppNavigator.showTwitterError(activity, ex, 0);
			break;
		}
		case 14: {
			Intent serviceIntent = new Intent(activity.getApplicationContext(), T4TService.class);
			serviceIntent.putExtra("UNCACHED_USERS_ONLY", true);							
			activity.getApplicationContext().startService(serviceIntent);
			break;
		}
		}
	}
}
