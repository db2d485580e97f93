/*
 * Dismiss handler for Twitter error alerts; it only closes the dialog.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class TwitterErrorDismissListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
