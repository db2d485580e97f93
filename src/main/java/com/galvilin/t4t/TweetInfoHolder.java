package com.galvilin.t4t;

/**
 * Text, status id and author of one tweet, tied to the reader activity.
 */
class TweetInfoHolder {
	String text;
	
	long statusId;
	
	String author;
	
	final ReaderActivity activity;

	TweetInfoHolder(ReaderActivity activity) {
		this.activity = activity;
	}
}
