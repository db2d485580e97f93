/*
 * Lists the events that play a sound; each code indexes the sound table and names the event's
 * asset file.
 */
package com.galvilin.t4t;

public enum SoundEvent {
	SCROLL_SLOW(0),
	SCROLL_FAST(1),
	SEND_TWEET(2),
	DELETE_TWEET(3);

    private int code;

    SoundEvent(int code) {
    	this.code = code;
    }
    
    public int getCode() {
    	return this.code;
    }
}
