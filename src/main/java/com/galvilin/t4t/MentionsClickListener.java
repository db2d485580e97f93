/*
 * Dialog button handler that sets the static ReaderActivity.mode, which UserHeaderAdapter and
 * TweetListAdapter also read, and then calls onResume on the activity.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class MentionsClickListener implements DialogInterface.OnClickListener {
	final ReaderActivity activity;
	
	MentionsClickListener(ReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		//switch display to mentions, and refresh the view
		ReaderActivity.mode=TimelineType.MENTIONS;
		activity.onResume();
	}
	
}
