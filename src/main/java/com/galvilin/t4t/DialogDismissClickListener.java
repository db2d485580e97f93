/*
 * Closes the FollowListDialog it was built with whenever the view it listens to is clicked.
 */
package com.galvilin.t4t;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
	final FollowListDialog dialog;

	DialogDismissClickListener(FollowListDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
        dialog.dismiss();
	}
}
