package com.galvilin.t4t;

/** Which kind of tweets to load for a timeline cache entry */
public enum TimelineType {
	/**
	 * In fillEntry, TIMELINE selects queryMessagesForUser and MENTIONS selects
	 * queryMentionMessagesForUser.
	 */
	TIMELINE,
	MENTIONS
}
