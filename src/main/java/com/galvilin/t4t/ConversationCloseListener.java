/*
 * Close button handler for a conversation dialog; any click dismisses the dialog it was built
 * with.
 */
package com.galvilin.t4t;

import android.view.View;

class ConversationCloseListener implements View.OnClickListener {
	final ConversationDialog dialog;
	
	ConversationCloseListener(ConversationDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
	}
}
