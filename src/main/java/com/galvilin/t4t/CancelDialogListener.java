/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button id was pressed.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final ReaderActivity activity;
	
	CancelDialogListener(ReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
