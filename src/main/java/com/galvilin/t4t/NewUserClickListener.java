package com.galvilin.t4t;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class NewUserClickListener implements View.OnClickListener {
	final LoginActivity activity;
	
	NewUserClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		Log.d(LoginActivity.LOG_TAG, "in btnLoginNewUser.onClick()");
		
		if (!AppNavigator.checkNetwork(activity)) {
			return;
		}
		
    	UserDatabase userDb = new UserDatabase(activity);
    	// Deleting the authenticated user, and its messages through the cascade, before OAuth
    	// starts leaves no token row from the previous account.
    	userDb.clearAuthenticatedUsers();
    	
    	Log.d(LoginActivity.LOG_TAG, "in btnLoginNewUser.onClick(): before starting activity OAuthAccessTokenActivity");

    	// Go to the OAuth Web Access Token activity to help grant access to the Twitter account
    	activity.startActivity(new Intent().setClass(v.getContext(), OAuthAccessTokenActivity.class));
	}
}
