/*
 * Dialog button handler that closes the dialog and then opens OAuthAccessTokenActivity, where the
 * user grants the app access to the Twitter account in a web view.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class OAuthStartClickListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	
	OAuthStartClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Log.d(LoginActivity.LOG_TAG, "in onClick(): before starting activity OAuthAccessTokenActivity");
		activity.startActivity(new Intent().setClass(activity.getApplicationContext(), OAuthAccessTokenActivity.class));
	}
}
