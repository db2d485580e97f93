/*
 * Runs on the UI thread for LastUserLoginTask results. Every message first dismisses
 * LoginActivity's progress dialog; then 0 shows the Twitter error, 1 starts T4TService and the tab
 * screen, and 2 opens OAuthAccessTokenActivity to authorize again.
 */
package com.galvilin.t4t;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import twitter4j.TwitterException;

class LoginHandler extends Handler {

	final LoginActivity activity;
	
	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}

    @Override
    public void handleMessage(Message res) {
    	activity.progressDialog.dismiss();
    	super.handleMessage(res);
    	
        switch (res.what) {
        case 0: // error
        	TwitterException e = (TwitterException) res.obj;
        	AppNavigator.showTwitterError(activity, e, 0);
        	break;
        case 1: // token valid
        	// The service is started through the application context rather than the activity.
        	Intent intent = new Intent(activity.getApplicationContext(), T4TService.class);
        	activity.getApplicationContext().startService(intent);

	        // Hide the Twitter login UI
	        activity.loginLayout.setVisibility(View.INVISIBLE);
	        
	        activity.progressDialog.dismiss();
        	activity.startActivity(new Intent().setClass(activity, TabWidgetActivity.class));
        	break;
        case 2: // token invalid
        	// Case 2 has no break, but it is the last case, so nothing falls through.
        	activity.startActivity(new Intent().setClass(activity, OAuthAccessTokenActivity.class));
        }
    }
}
