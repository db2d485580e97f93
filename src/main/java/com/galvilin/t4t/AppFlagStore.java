package com.galvilin.t4t;

/**
 * In-memory flags only; tweet details start disabled on every new instance.
 */
public class AppFlagStore {
    final T4TApplication application;
    private boolean tweetDetailsEnabled;
    
    public AppFlagStore(T4TApplication application) {
    	this.application = application;
    	this.tweetDetailsEnabled = false;
    }
    
	public boolean isTweetDetailsEnabled() {
		return tweetDetailsEnabled;
	}

	public void setTweetDetailsEnabled(boolean tweetDetailsEnabled) {
		this.tweetDetailsEnabled = tweetDetailsEnabled;
	}
}
