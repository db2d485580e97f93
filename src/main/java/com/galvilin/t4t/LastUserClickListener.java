/*
 * Handles the button that logs in again with the stored token. After a network check it runs
 * LastUserLoginTask on a background thread and shows a progress dialog, which LoginHandler
 * dismisses when any result message arrives.
 */
package com.galvilin.t4t;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

class LastUserClickListener implements View.OnClickListener {
	final LoginActivity activity;
	
	LastUserClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Log.d(LoginActivity.LOG_TAG, "in btnLoginLastUser.onClick()");
		
		if (!AppNavigator.checkNetwork(activity)) {
			return;
		}
		
    	LastUserLoginTask task = new LastUserLoginTask(this);
    	Thread bkgThread = new Thread(null, task, "authBackground");
        bkgThread.start();
        if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
        }
		activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.login_auth_msg), true);
	}
}
