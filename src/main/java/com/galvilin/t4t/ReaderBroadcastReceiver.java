/*
 * Listens for the service's broadcasts to the reader. A new-status action rereads everything by
 * calling the reader's onResume, and a Twitter error action shows the error dialog for the status
 * code carried in the intent.
 */
package com.galvilin.t4t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the reader when the service stored new statuses, and shows the service's Twitter errors.
 */
class ReaderBroadcastReceiver extends BroadcastReceiver {
	final ReaderActivity activity;

	ReaderBroadcastReceiver(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.galvilin.t4t.NEW_STATUS".equals(intent.getAction())) {
			activity.onResume();
		} else if ("com.galvilin.t4t.TWITTER_EXCEPTION_ERROR".equals(intent.getAction())) {
			// Only the status code travels in the intent, so no exception is passed; a missing
			// extra becomes 0.
			AppNavigator.showTwitterError(activity, null,
					intent.getIntExtra("TwitterExceptionStatusCode", 0));
		}
	}
}
