package com.galvilin.t4t;

import android.graphics.drawable.Drawable;

import java.util.List;

/** Cached tweets and state for a single user. */
class UserTimeline {
	/**
	 * tweets stays null until fillEntry first runs; getTweetCount counts that as zero.
	 */
	final TimelineCache host;
	/** List of cached messages. */
	List tweets;
	/** Id read from the user query; passed to the message queries. */
	long userId;
	/** Whether more tweets are available for this user. */
	boolean hasMore;
	/** Profile image of the user; may be null. */
	Drawable image;
	
	UserTimeline(TimelineCache par) {
		host = par;
	}
}
