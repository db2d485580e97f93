/*
 * Dialog button handler that cancels its dialog on any button, just as CancelDialogListener does.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
	final ReaderActivity activity;
	
	DismissAlertListener(ReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
