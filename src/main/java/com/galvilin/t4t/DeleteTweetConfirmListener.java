/*
 * Runs when the user confirms deleting a tweet. It hands a DeleteTweetTask to the reader's
 * background runner, which shows a sending-data message, and then plays the delete sound.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;
import android.view.View;

/**
 * Deletes the own tweet whose status id is the view's tag.
 */
class DeleteTweetConfirmListener implements DialogInterface.OnClickListener {
	final ReaderActivity activity;
	private final View view;

	DeleteTweetConfirmListener(ReaderActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// A null tag, or a tag that is not a Long, throws here, so no task starts.
		long statusId = (Long) view.getTag();
		activity.runInBackground(new DeleteTweetTask(activity, statusId), "DeleteTweetBGThread",
				activity.getString(R.string.sending_data));
		// The sound plays as soon as the task is handed off, before the server has answered.
		T4TApplication.soundPlayer.playSound(SoundEvent.DELETE_TWEET);
	}
}
