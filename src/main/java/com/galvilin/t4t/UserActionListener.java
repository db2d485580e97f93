/*
 * Carries out the item chosen in a list dialog about a piece of text. Item 0 verifies a screen
 * name, item 1 switches to the search tab and broadcasts a SEARCH intent, and item 2 fetches a
 * profile. Items 0 and 2 strip the first character of the text and show a progress dialog in
 * activity.secondaryDialog. They then pass the context, the handler and the name to AppNavigator.
 */
package com.galvilin.t4t;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.TabHost;

/**
 * Performs the action chosen in the dialog for a screen name: 
 * check the user, search for the text, or show the user's profile.
 *
 */
class UserActionListener implements DialogInterface.OnClickListener {
	private final String text;
	private final Context context;
	private final Handler handler;
	final ReaderActivity activity;
	
	UserActionListener(ReaderActivity activity, String text, Context context, Handler handler) {
		this.activity = activity;
		this.text = text;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other index falls through and does nothing.
		switch(which) {
		case 0:
			// Check user
			String screenName=text.substring(1, text.length());
			// Any earlier progress dialog is dismissed before the field is replaced, so the two
			// never pile up.
			if(activity.secondaryDialog != null) {
				activity.secondaryDialog.dismiss();
			}
			// The dialog is indeterminate (the last argument is true) and is not dismissed in this
			// class.
			activity.secondaryDialog=ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.checking_user), true);
			AppNavigator an=new AppNavigator();
			an.verifyScreenName(context, handler, screenName);
			break;
		case 1:
			// Switch to the search tab and broadcast the search
			TabHost host=TabWidgetActivity.getInstance().getTabHost();
			host.setCurrentTabByTag("search");
			Intent searchIntent=new Intent("com.galvilin.t4t.SEARCH");
			// The search uses the full text, including the first character.
			searchIntent.putExtra("searchString", text);			
			context.sendBroadcast(searchIntent,"com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");
			break;
		case 2:
			// View Profile
			screenName=text.substring(1, text.length());
			if(activity.secondaryDialog != null) {
				activity.secondaryDialog.dismiss();
			}			
			activity.secondaryDialog=ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.retrieving_profile), true);			
			new AppNavigator().fetchProfile(context, handler, screenName);
			break;
		}
	}
}
