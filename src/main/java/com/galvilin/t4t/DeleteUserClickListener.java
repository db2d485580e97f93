/*
 * Click handler for the follow list dialog's delete button: the dialog removes its selected user,
 * and the button is then disabled.
 */
package com.galvilin.t4t;

import android.view.View;

class DeleteUserClickListener implements View.OnClickListener {
	final FollowListDialog dialog;

	DeleteUserClickListener(FollowListDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Removes the selected user; delete stays disabled until another row is clicked.
	 */
	public void onClick(View view) {
		dialog.removeSelectedUser();
		dialog.deleteButton.setEnabled(false);
	}
}
