/*
 * Listener for the Close button of the invalid user names alert; pressing it just cancels the
 * alert.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class InvalidUsersDialogListener implements android.content.DialogInterface.OnClickListener {
	final SettingsMessageHandler handler;

	InvalidUsersDialogListener(SettingsMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
