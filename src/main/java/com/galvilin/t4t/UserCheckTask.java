/*
 * Checks screen names against Twitter and reports the result to the settings screen's handler. A
 * message with what -1 carries the names not found, 1 carries the given valid list, and 0 carries
 * the Twitter error that stopped the check.
 */
package com.galvilin.t4t;

import android.os.Message;

import java.util.ArrayList;

import twitter4j.TwitterException;

class UserCheckTask implements Runnable {
	final SettingsActivity activity;
	ArrayList validUsers;
	ArrayList usersToCheck;
	
	public UserCheckTask(SettingsActivity activity, ArrayList validUsers, ArrayList usersToCheck) {
		this.activity = activity;
		this.validUsers = validUsers;
		this.usersToCheck = usersToCheck;
	}
	
	@Override
	public void run() {
		ArrayList missingUsers = new ArrayList();
		
		try {
			TwitterHelper.findMissingUsers(usersToCheck, missingUsers);
			Message msg = Message.obtain();
			
			if (missingUsers.size() > 0) {
				msg.obj = missingUsers;
				msg.what = -1;
			}
			else {
				msg.obj = validUsers;
				msg.what = 1;
			}
			
			activity.handler.sendMessage(msg);
		}
		catch (TwitterException e) {
			// Failed to fetch a screen name
			Message msg = Message.obtain();
			msg.obj = e;
			msg.what = 0;
			activity.handler.sendMessage(msg);
		}
	}
}
