package com.galvilin.t4t;

import android.view.View;

/** Listener for the close button on the ProfileDialog */
class ProfileDialogCloseListener implements View.OnClickListener {
	final ProfileDialog  dialog;
	
	ProfileDialogCloseListener(ProfileDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void onClick(View v) {
		// Removes the dialog from the screen and changes no other state.
		dialog.dismiss();
	}
	
}
