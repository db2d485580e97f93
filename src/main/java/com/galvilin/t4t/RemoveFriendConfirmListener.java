/*
 * Runs when the user confirms unfollowing: the name in the view's tag is deleted from the user
 * database, and the reader's onResume then rebuilds the lists without it.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;
import android.view.View;

/**
 * Stops following the user whose name is the view's tag, then reloads the lists.
 */
class RemoveFriendConfirmListener implements DialogInterface.OnClickListener {
	final ReaderActivity activity;
	private final View view;

	RemoveFriendConfirmListener(ReaderActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Runs on the calling thread, not through runInBackground, so no progress dialog shows.
		new UserDatabase(activity).deleteUnauthenticatedUser((String) view.getTag());
		activity.onResume();
	}
}
