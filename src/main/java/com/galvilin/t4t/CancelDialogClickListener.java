/*
 * Button listener that dismisses the trending topics dialog it was built with, closing it without
 * choosing a topic.
 */
package com.galvilin.t4t;

import android.view.View;

class CancelDialogClickListener implements android.view.View.OnClickListener {
	final TrendingTopicsDialog dialog;

	CancelDialogClickListener(TrendingTopicsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {						
		dialog.dismiss();
	}
}
