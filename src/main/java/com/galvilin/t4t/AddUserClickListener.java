/*
 * Click handler for the follow list dialog's add button: the dialog adds the entered user, then
 * deleting is enabled again.
 */
package com.galvilin.t4t;

import android.view.View;

class AddUserClickListener implements View.OnClickListener {
	final FollowListDialog dialog;
	
	AddUserClickListener(FollowListDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Adds the entered user, then enables the delete button.
	 */
	public void onClick(View view) {
		dialog.addUser();
		dialog.deleteButton.setEnabled(true);
	}
}
