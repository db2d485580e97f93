package com.galvilin.t4t;

import android.graphics.drawable.Drawable;

/** Stores information about a tweet/status. */
public class Tweet {
	/**
	 * The cache that created this tweet.
	 */
	final TimelineCache host;
	/** Unique status id */
	long statusId;
	/**
	 * Creation time in milliseconds since the epoch, as DateUtils.getRelativeTimeSpanString
	 * expects.
	 */
	long createdAt;
	/** Content of the tweet */
	String text;
	/** Text shown in the top line of a conversation row. */
	String source;
	/** If this tweet was a retweet, the user whose status was retweeted. */
	String retweetUserName;
	/** If this tweet was a reply to another user, the user being replied to. */
	String replyUserName;
	/* If the retweetUserName or replyUserName is not null, then image is the 
	 * profile image of the user.
	 */
	Drawable image;
	
	Tweet(TimelineCache par) {
		host = par;
	}
}
