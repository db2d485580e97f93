package com.galvilin.t4t;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;

/** Caches the views of a conversation row so findViewById does not need
 * to be called repeatedly. */
class ConversationViewHolder {
	/**
	 * Filled in by ConversationAdapter.getView when a row is first inflated, then reused for
	 * recycled rows.
	 */
	final ConversationAdapter 	adapter;
	ImageView 						icon;
	TextView 						timestamp;
	TextView 						topText;
	LinkEnabledTextView 			detail;
	LinearLayout 					container;

	ConversationViewHolder(ConversationAdapter par) {
		adapter = par;
	}
}
