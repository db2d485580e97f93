/*
 * Changes the signed-in user's avatar in one background pass: upload, a pause, reading the profile
 * back, caching both sizes, a second pause and then what 901. ReaderHandler answers 901 with
 * onResume, which therefore runs only after both sizes are cached.
 */
package com.galvilin.t4t;

import android.os.Message;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Uploads imageFile as the profile image, then caches the normal and bigger avatars read back from
 * the profile.
 */
public class UploadAvatarTask implements Runnable {

	final ReaderActivity activity;
	
	File imageFile;
	
	String screenName;
	
	public UploadAvatarTask(ReaderActivity activity, String screenName, File imageFile) {
		this.activity = activity;
		this.imageFile = imageFile;
		this.screenName = screenName;
	}

	@Override
	public void run() {
		try {						
						
			TwitterHelper.updateProfileImage(imageFile);
				
			try {
				// An interrupt during either wait is ignored and the task carries on.
				Thread.sleep(3500);
			} catch (InterruptedException e) {}
			
			Twitter t = TwitterHelper.getTwitter();
			
			// The profile is read back by screen name, so screenName must name the account whose
			// image was just uploaded.
			User u = t.showUser(screenName);
			
			TwitterHelper.cacheProfileImage(t, AvatarSize.NORMAL, u, true);
			TwitterHelper.cacheProfileImage(t, AvatarSize.BIGGER, u, true);
			
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {}
			
			// 901 is posted only after both avatar sizes are cached.
			Message message = Message.obtain();
			message.what = 901;
			activity.handler.sendMessage(message);
			
						
		} catch (TwitterException e1) {
			// A failure at any step skips the rest and is posted as what 0.
			e1.printStackTrace();
						
			Message message = Message.obtain();
			message.obj = e1;
			message.what = 0;
			activity.handler.sendMessage(message);
		}
	}
}
