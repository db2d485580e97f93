/*
 * Handles the three-item menu for a tapped @name in search results. Item 0 verifies the screen
 * name and item 2 fetches its profile, both behind a progress dialog and answering through the
 * given handler. Item 1 switches to the search tab and broadcasts a search for the name.
 */
package com.galvilin.t4t;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.TabHost;

class SearchResultClickListener implements android.content.DialogInterface.OnClickListener {
	final SearchActivity activity;
	private final String username;
	private final Context context;
	private final Handler handler;

	SearchResultClickListener(SearchActivity activity, String username, Context context, Handler handler) {
		this.activity = activity;
		this.username = username;
		this.context = context;
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int item) {
		switch(item) {
		case 0: {
			// Drops the leading @. For example, "@sample" gives "sample". username needs at least
			// one character, or substring throws.
			String screenName = username.substring(1, username.length());

			// An existing progress dialog is dismissed before being replaced, so only one shows.
			if (activity.progressDialog!=null) {
				activity.progressDialog.dismiss();
			}
			activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.checking_user), true);

			AppNavigator appNavigator = new AppNavigator();
			appNavigator.verifyScreenName(context, handler, screenName);								

			break;
		}
		case 1: {
			TabHost tabHost = TabWidgetActivity.getInstance().getTabHost();
			tabHost.setCurrentTabByTag("search");

			Intent intent = new Intent("com.galvilin.t4t.SEARCH");
			// Unlike items 0 and 2, this item keeps the @ in the search string.
			intent.putExtra("searchString", username);
			// Only receivers holding this permission get the broadcast.
			context.sendBroadcast(intent, 
					"com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");

			break;
		}
		case 2: {									
			String screenName = username.substring(1, username.length());

			AppNavigator appNavigator = new AppNavigator();	

			if (activity.progressDialog!=null) {
				activity.progressDialog.dismiss();
			}
			activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.retrieving_profile), true);

			appNavigator.fetchProfile(context, handler, screenName);	

			break;
		}
		}
	}
}
