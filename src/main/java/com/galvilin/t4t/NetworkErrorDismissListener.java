/*
 * Dismiss handler for the no-network alert; it only closes the dialog.
 */
package com.galvilin.t4t;

import android.content.DialogInterface;

class NetworkErrorDismissListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
