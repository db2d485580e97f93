/*
 * Caches the views of one timeline row so TimelineAdapter can refill a recycled row without
 * looking its views up again.
 */
package com.galvilin.t4t;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;

class TimelineItemHolder {
	TextView timestamp;
	
	LinkEnabledTextView detail;
	
	ImageView retweetAvatar;
	
	ImageView conversationIcon;
	
	ImageView deleteLink;
	
	final TimelineAdapter adapter;

	TimelineItemHolder(TimelineAdapter adapter) {
		this.adapter = adapter;
	}
}
