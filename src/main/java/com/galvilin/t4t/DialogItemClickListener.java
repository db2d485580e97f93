/*
 * Marks the tapped row as selected in the dialog's adapter and enables the dialog's delete button
 * on every tap, whichever row it is.
 */
package com.galvilin.t4t;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
	final FollowListDialog dialog;

	DialogItemClickListener(FollowListDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		dialog.adapter.setSelectedPosition(which);
		dialog.deleteButton.setEnabled(true);
	}
}
