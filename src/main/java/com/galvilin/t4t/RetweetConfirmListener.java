/*
 * On confirmation, reads the status id from the view's tag and starts a RetweetTask through the
 * reader's background runner, which shows a sending-data message until ReaderHandler gets the
 * result.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;
import android.view.View;

/**
 * Retweets the status whose id is the view's tag.
 */
class RetweetConfirmListener implements DialogInterface.OnClickListener {
	final ReaderActivity activity;
	private final View view;

	RetweetConfirmListener(ReaderActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// A null tag, or a tag that is not a Long, throws here before anything runs.
		long statusId = (Long) view.getTag();
		activity.runInBackground(new RetweetTask(activity, statusId), "SendRetweetBGThread",
				activity.getString(R.string.sending_data));
	}
}
