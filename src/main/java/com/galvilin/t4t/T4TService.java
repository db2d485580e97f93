package com.galvilin.t4t;

import android.app.IntentService;
import android.content.Intent;

import twitter4j.TwitterException;

// This service class is spawned everytime
// by the system for us so that we can have a 
// repeating timer not initiated by the user's app
public class T4TService extends IntentService {

	public T4TService() {
		super("T4TService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// check if there is a network connection
		if (TwitterHelper.isNetworkAvailable(this.getApplicationContext())) {

			// LOGINS_ONLY takes priority over UNCACHED_USERS_ONLY. With neither extra set, all
			// users are updated.
			boolean loginsonly = false;
			boolean uncachedusers = false;

			T4TApplication t4tApplication = (T4TApplication) this
					.getApplication();

			int usersUpdated = 0;

			// extra may be used to determine if it's login users only
			loginsonly = intent
					.getBooleanExtra("LOGINS_ONLY", false);
			uncachedusers = intent.getBooleanExtra("UNCACHED_USERS_ONLY", false);
			
			try {
				if (loginsonly) {
					try{
						// delay 3 seconds before updating
						Thread.sleep(3000);						
					}catch(InterruptedException e){
						
					}
					usersUpdated = t4tApplication
							.updateUsers(UserFetchFilter.ONLY_LOGINS);
				}else{
					if(uncachedusers){
						usersUpdated = t4tApplication
								.updateUsers(UserFetchFilter.ONLY_UNCACHED_USERS);						
					}else{
						usersUpdated = t4tApplication
								.updateUsers(UserFetchFilter.ALL_USERS);
					}
				}
			} catch (TwitterException e) {
				// The status code goes out in a broadcast that only receivers holding the
				// permission get.
				Intent broadcast = new Intent("com.galvilin.t4t.TWITTER_EXCEPTION_ERROR");
				broadcast.putExtra("TwitterExceptionStatusCode", e.getStatusCode());
				sendBroadcast(broadcast,
						"com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");
				usersUpdated = 0;
			}

			// if data was loaded, inform app of succesful load
			if (usersUpdated > 0) {
				// broadcast new information
				Intent broadcast = new Intent("com.galvilin.t4t.NEW_STATUS");
				broadcast.putExtra("LOGINS_ONLY", loginsonly);
				sendBroadcast(broadcast,
						"com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");
			}
		}
	}
}
