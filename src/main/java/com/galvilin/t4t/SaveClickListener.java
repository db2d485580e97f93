/*
 * Click handler for the follow list dialog's save button; the dialog's onSaveClick does all the
 * work.
 */
package com.galvilin.t4t;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final FollowListDialog dialog;

	SaveClickListener(FollowListDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Forwards the click, with its view, to the dialog's save handler.
	 */
	public void onClick(View view) {
        dialog.onSaveClick(view);
	}
}
