/*
 * Closes a dialog when its button is pressed and does nothing else.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class MessageDismissListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
