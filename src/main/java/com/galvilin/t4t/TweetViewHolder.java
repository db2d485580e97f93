/*
 * Holds the child views of one tweet row. TweetListAdapter finds them once, when it inflates the
 * row, and stores the holder as the row's tag for reuse.
 */
package com.galvilin.t4t;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;

class TweetViewHolder {
	ImageView replyIcon;
	ImageView retweetIcon;
	TextView timestamp;
	LinkEnabledTextView detail;
	ImageView retweetAvatar;
	ImageView conversationIcon;
	final TweetListAdapter adapter;
	
	TweetViewHolder(TweetListAdapter adapter) {
		this.adapter = adapter;
	}
}
