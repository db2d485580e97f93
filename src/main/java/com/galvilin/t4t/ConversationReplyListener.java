/*
 * Reply button handler. It takes the adapter's selected tweet, closes the dialog and switches the
 * tab host to the compose tab. It then broadcasts a REPLY intent carrying the tweet's text, author
 * and status id.
 */
package com.galvilin.t4t;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

class ConversationReplyListener implements View.OnClickListener {
	private final ConversationAdapter adapter;
	
	final ConversationDialog dialog;

	ConversationReplyListener(ConversationDialog dialog, ConversationAdapter adapter) {
		this.dialog = dialog;
		this.adapter=adapter;
	}
	
	@Override
	public void onClick(View v) {
		int pos=adapter.getSelectedPosition();
		Tweet tweet=(Tweet)adapter.getItem(pos);
		// When the adapter returns no tweet for the position, nothing happens and the dialog stays
		// open.
		if(tweet!=null) {
			dialog.dismiss();
			TabHost host=TabWidgetActivity.getInstance().getTabHost();
			host.setCurrentTabByTag("compose");
			Intent replyIntent=new Intent("com.galvilin.t4t.REPLY");
			replyIntent.putExtra("replyToTweetMsg", tweet.text);
			replyIntent.putExtra("replyToUserName", tweet.source);
			replyIntent.putExtra("replyToStatusId", tweet.statusId);
			// Only receivers that hold the named permission get this broadcast.
			dialog.readerActivity.sendBroadcast(replyIntent,"com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");
		}
	}
}
