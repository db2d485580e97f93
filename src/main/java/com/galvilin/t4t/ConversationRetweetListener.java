/*
 * Retweet button handler. For the adapter's selected tweet, it closes the dialog and hands a
 * RetweetTask for that status id to the reader activity's runInBackground. It then starts
 * T4TService with LOGINS_ONLY set.
 */
package com.galvilin.t4t;

import android.content.Intent;
import android.view.View;

class ConversationRetweetListener implements View.OnClickListener {
	private final ConversationAdapter adapter;
	
	final ConversationDialog dialog;

	ConversationRetweetListener(ConversationDialog dialog, ConversationAdapter adapter) {
		this.dialog = dialog;
		this.adapter=adapter;
	}
	
	@Override
	public void onClick(View v) {
		int pos=adapter.getSelectedPosition();
		Tweet tweet=(Tweet)adapter.getItem(pos);
		// When no tweet is found at the selected position, nothing is sent and the dialog stays
		// open.
		if(tweet!=null) {
			dialog.dismiss();
			// retweet the selected status in the background
			RetweetTask task=new RetweetTask(dialog.readerActivity, tweet.statusId);
			dialog.readerActivity.runInBackground(task, "SendRetweetBGThread", dialog.readerActivity.getString(R.string.sending_data));
			// Kick off an early refresh to reflect the newly retweeted data
			Intent i=new Intent(dialog.readerActivity.getApplicationContext(),T4TService.class);
			i.putExtra("LOGINS_ONLY", true);
			// The service is started from the application context.
			dialog.readerActivity.getApplicationContext().startService(i);
		}
	}
}
