/*
 * Dialog button handler that only closes the dialog it is attached to.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	DismissClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
