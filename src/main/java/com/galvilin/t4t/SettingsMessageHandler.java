/*
 * Handles results of the followed-user check on the settings screen, dismissing the progress
 * dialog first. Code 0 shows the Twitter error, and -1 lists the invalid names in an alert. Code 1
 * stores the users in UserDatabase, starts T4TService for uncached users only, and shows a saved
 * alert. Other codes only dismiss the progress dialog.
 */
package com.galvilin.t4t;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

import twitter4j.TwitterException;

class SettingsMessageHandler extends Handler {
	
	final SettingsActivity activity;

	SettingsMessageHandler(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		
		// progressDialog must be non-null for every message; FollowListDialog.onSaveClick shows it
		// before the check runs.
		activity.progressDialog.dismiss();
								
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			TwitterException ex = (TwitterException)message.obj;					
			AppNavigator.showTwitterError(activity, ex, 0);
			break;
		case -1: 
		{
			ArrayList<String> users = (ArrayList) message.obj;
			String msg = "";
			Iterator iter = users.iterator();
			while (iter.hasNext()) {
				String userName = (String)iter.next();
				// One name per line, placed after the invalid usernames string. For example, [x,
				// y] yields that string followed by "x\ny\n".
				msg = msg + userName + "\n";
			}
			msg = activity.getString(R.string.settings_invalid_usernames) + msg;
						
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// setCancelable(false) means only the Close button closes the alert; the saved alert
			// below works the same way.
			builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(activity.getString(R.string.close), new InvalidUsersDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();				
			break;
		}
		case 1:
		{			
			ArrayList users = (ArrayList) message.obj;
			
			// Update the database
			UserDatabase database = new UserDatabase(
					activity.getApplicationContext());
			
			database.insertUsers(users);
			
			Intent serviceIntent = new Intent(activity.getApplicationContext(), T4TService.class);
			serviceIntent.putExtra("UNCACHED_USERS_ONLY", true);
			
			activity.getApplicationContext().startService(serviceIntent);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.settings_after_userlist_saved))
			.setCancelable(false)
			.setPositiveButton(activity.getString(R.string.close), new SavedDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();					
			break;
		}
		}
	}
}
