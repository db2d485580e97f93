package com.galvilin.t4t;

/**
 * Text, timestamp and author of one tweet, tied to the reader activity.
 */
class TweetInfoHolder {
	String text;
	
	long timestamp;
	
	String author;
	
	final ReaderActivity activity;

	TweetInfoHolder(ReaderActivity activity) {
		this.activity = activity;
	}
}
