/*
 * Stores the tapped row in the shared ConversationAdapter and enables the dialog's reply and
 * retweet buttons, which read that stored position.
 */
package com.galvilin.t4t;

import android.view.View;
import android.widget.AdapterView;

class ConversationItemClickListener implements AdapterView.OnItemClickListener {
	private final ConversationAdapter adapter;
	
	final ConversationDialog dialog;
	
	ConversationItemClickListener(ConversationDialog dialog, ConversationAdapter adapter) {
		this.dialog=dialog;
		this.adapter=adapter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		adapter.setSelectedPosition(position);
		dialog.retweetButton.setEnabled(true);
		dialog.replyButton.setEnabled(true);
	}
}
