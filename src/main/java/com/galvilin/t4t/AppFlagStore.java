package com.galvilin.t4t;

/**
 * In-memory flags only; avatar updates start disabled on every new instance.
 */
public class AppFlagStore {
    final T4TApplication application;
    private boolean avatarUpdateEnabled;
    
    public AppFlagStore(T4TApplication application) {
    	this.application = application;
    	this.avatarUpdateEnabled = false;
    }
    
	public boolean isAvatarUpdateEnabled() {
		return avatarUpdateEnabled;
	}

	public void setAvatarUpdateEnabled(boolean avatarUpdateEnabled) {
		this.avatarUpdateEnabled = avatarUpdateEnabled;
	}
}
