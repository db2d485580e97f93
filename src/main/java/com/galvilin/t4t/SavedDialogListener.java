/*
 * Listener for the Close button of the alert shown after the followed user list is saved; pressing
 * it just cancels that alert.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class SavedDialogListener implements android.content.DialogInterface.OnClickListener {
	final SettingsMessageHandler handler;

	SavedDialogListener(SettingsMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
