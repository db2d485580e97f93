/*
 * Application-wide hub. At startup it loads shared preferences, opens the user database, sets up
 * the icon cache, reschedules the repeating background alarm and configures the sound and
 * avatar-refresh flags. Its synchronized methods pull timelines, mentions, friends and a bundled
 * user list from Twitter through TwitterHelper and write them into the UserDatabase tables.
 * Because they all lock this single instance, calls from the background service and from
 * activities run one at a time. The progress variants report to a Handler with code 802, carrying
 * a total, and code 803 for each finished item. Twitter errors mostly reach the caller, while
 * other exceptions are generally swallowed.
 */
package com.galvilin.t4t;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.IDs;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class T4TApplication extends Application {

	private static final String tag = T4TApplication.class.getSimpleName();

	// create a single SoundPlayer object
	public static SoundManager soundPlayer;
	// holds whether avatars are refreshed on every update
	public static AppFlagStore avatarUpdater;
	// shared preferences of the application
	private static SharedPreferences prefs;
	/**
	 * Created in onCreate and closed in onTerminate; each method below that opens a writable
	 * database from it closes that database in its finally block.
	 */
	private UserDatabase dbHelper;
	/**
	 * Set in onCreate when Build.MANUFACTURER contains "samsung" in any letter case; it stays
	 * false if sound setup throws before that check.
	 */
	boolean isSamsung = false;
	AudioManager audioManager;
	/**
	 * Static and starts as null; nothing in this class assigns it.
	 */
	public static WebView webView = null;

	@Override
	public void onCreate() {
		// Order matters here: prefs is assigned first because scheduleUpdates, applySoundSettings
		// and isUpdateAvatarEveryTime all read it, and the static getters throw a
		// NullPointerException if they are used before prefs is set.
		super.onCreate();

		//////////////////////////////////////////////////////////////
		// initialize shared preferences
		//////////////////////////////////////////////////////////////

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		//////////////////////////////////////////////////////////////
		// open/create database file
		//////////////////////////////////////////////////////////////

		dbHelper = new UserDatabase(this);

		// initialize the image cache to the application context
		// so that it can be shared by all activities
		IconFiles.init(getApplicationContext());

		//////////////////////////////////////////////////////////////
		// reprogram service to run
		//////////////////////////////////////////////////////////////

		scheduleUpdates();

		// Any exception in sound setup is dropped so startup continues, but the steps after the
		// failing one are skipped, leaving fields such as isSamsung and audioManager at their
		// defaults.
		try {
			soundPlayer = new SoundManager(this);
			applySoundSettings();
			if (Build.MANUFACTURER != null
					&& Build.MANUFACTURER.toLowerCase().contains("samsung")) {
				isSamsung = true;
			}
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception e) {
		}

		// The flag store is seeded from the updateAvatarEverytime preference, and the fetch
		// methods read the flag from the store rather than from prefs.
		avatarUpdater = new AppFlagStore(this);
		avatarUpdater.setAvatarUpdateEnabled(isUpdateAvatarEveryTime());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		dbHelper.close();
	}

	// get frequency from prefs
	public String getUpdateFreq() {
		// The value is an interval in milliseconds stored as a string, and the default "0" means
		// no periodic update is scheduled.
		return prefs.getString("updateFreq", "0");
	}

	// return if avatars should be refreshed on every update
	public static boolean isUpdateAvatarEveryTime() {
		return prefs.getBoolean("updateAvatarEverytime", false);
	}

	// return if sounds enabled
	public static boolean isSoundsEnabled() {
		return prefs.getBoolean("soundsEnabled", false);
	}

	// return the sound theme
	public String getSoundTheme() {
		return prefs.getString("soundTheme", "");
	}

	// return the sound level
	public static int getSoundVolume() {
		return prefs.getInt("soundVolume", 90);
	}

	// check settings and init sounds if sound is enabled
	public void applySoundSettings() {
		// Does nothing when sounds are disabled, so it does not switch an already enabled player
		// off; an empty theme name skips loading, but the volume is still applied.
		if (isSoundsEnabled()) {
			soundPlayer.setSoundEnabled(true);
			String themeName = getSoundTheme();
			if (themeName.length() > 0) {
				soundPlayer.loadSounds(themeName);
			}
			soundPlayer.setVolume(getSoundVolume());
		}
	}

	// scheduleUpdates
	public void scheduleUpdates() {

		String freq = getUpdateFreq();
		// The preference must hold a decimal number, because parseLong throws
		// NumberFormatException otherwise. Example: "900000" gives a first trigger 900000 ms (15
		// minutes) from now and then roughly every 15 minutes, measured on the elapsed-realtime
		// clock, which does not wake the device.
		long frequency = Long.parseLong(freq);

		// Reprogram the alarm
		Intent in = new Intent(getApplicationContext(), T4TService.class);
		in.setAction("T4T_INTENT_FOR_ALARM");
		in.setData(null);
		// The same request code and intent action identify the alarm across calls, so the cancel
		// below finds an alarm set by an earlier call.
		int uniqueRequestCode = 1234;
		PendingIntent pendingIn = PendingIntent.getService(
				getApplicationContext(), uniqueRequestCode, in, 0);

		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		// Both the alarm and the PendingIntent are cancelled so that a changed or zero frequency
		// does not leave the old schedule running; a cancelled PendingIntent cannot be reused,
		// which is why a fresh one is requested before the new alarm is set.
		alarmManager.cancel(pendingIn);
		pendingIn.cancel();

		if (!freq.equals("0")) {
			// set the new alarm for the new frequency
			pendingIn = PendingIntent.getService(getApplicationContext(),
					uniqueRequestCode, in, 0);
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + frequency, frequency,
					pendingIn);
		} 
	}

	/**
	 * Access the user database.
	 * 
	 * @return the user database
	 */
	public UserDatabase getDbHelper() {
		return dbHelper;
	}

	/**
	 * Refreshes the selected users' timelines and then rebuilds the mention tables. A
	 * TwitterException from either step reaches the caller and the user count is lost; any other
	 * exception is printed and the count gathered so far is returned. The nested synchronized
	 * calls re-enter the lock already held here.
	 */
	public synchronized int updateUsers(UserFetchFilter mode)
			throws TwitterException {
		// this fetches latest entries for the users selected by mode
		int usersUpdated = 0;
		try {
			usersUpdated = refreshUsers(mode);
			storeMentions();

		} catch (TwitterException e) {
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return usersUpdated;
	}

	/**
	 * Looks up the stored row id for userName and stores one page of that user's tweets; it adds
	 * no handling of its own and passes every exception up.
	 */
	private int fetchTimeline(SQLiteDatabase db, String userName,
			ConversationDirection direction) throws TwitterException {
		int messagesupdated = 0;
		try {
			long userId = getDbHelper().findUserIdByName(db, userName);
			messagesupdated = storeUserTweets(db, userName, userId, direction);
		} catch (TwitterException e) {
			throw e;
		} catch (Exception ex) {
			throw ex;
		}
		return messagesupdated;
	}

	/**
	 * Returns the number of statuses written to the message table. Each status is inserted or
	 * replaced, then the profile image of the retweeted author, or failing that the reply target,
	 * is cached. A lookup failure there is only printed, so the remaining statuses are still
	 * stored.
	 */
	private int storeUserTweets(SQLiteDatabase db, String userName, long userId,
			ConversationDirection direction) throws TwitterException {
		int messagesupdated = 0;
		boolean isAvatarUpdateOn = avatarUpdater.isAvatarUpdateEnabled();

		Twitter twitter = TwitterHelper.getTwitter();
		try {
			Paging pg = new Paging(1);
			// get latest 10 posts
			if (direction == ConversationDirection.RECENT) {
				pg.setCount(10);
			} else {
				// get 15 that are older than id X, but not X
				long firstMessageId = getDbHelper().findFirstMessageId(db,
						userId);
				pg.setCount(15);
				// maxId is inclusive, so subtracting one excludes the oldest stored message: if
				// that id is 5000, the request asks for up to 15 statuses with id 4999 or lower.
				pg.setMaxId(firstMessageId - 1);
			}
			List<Status> statuses = twitter.getUserTimeline(userName, pg);
			for (Status status : statuses) {
				ContentValues values = new ContentValues();
				values.put("status_id", status.getId());
				values.put("created_at", status.getCreatedAt()
						.getTime());
				values.put("message_text", status.getText());
				values.put("user_id", userId);
				{
					Status retweetStatus = status.getRetweetedStatus();
					if (retweetStatus != null && retweetStatus.getUser() != null) {
						values.put("retweet_user_name",
								retweetStatus.getUser().getScreenName());
					}
				}

				if (status.getInReplyToScreenName() != null) {
					values.put("reply_user_name",
							status.getInReplyToScreenName());
				}

				getDbHelper().insertOrReplace(db, "message",
						values);

				String retweet_username = getRetweetedUserName(status);
				try {
					// When the timeline owner retweets their own post, the first lookup is skipped
					// and control falls through to the reply check.
					if (retweet_username != null
							&& !userName.equals(retweet_username)) {
						User user = twitter.showUser(retweet_username);
						TwitterHelper.cacheProfileImage(twitter,
								AvatarSize.NORMAL, user, isAvatarUpdateOn);
					} else if (status.getInReplyToScreenName() != null) {
						User user = twitter.showUser(status
								.getInReplyToScreenName());
						TwitterHelper.cacheProfileImage(twitter,
								AvatarSize.NORMAL, user, isAvatarUpdateOn);
					}
				} catch (TwitterException e) {
					e.printStackTrace();
				}

				messagesupdated++;
			}

		} catch (TwitterException e) {
			// In the 401 case the count of statuses stored before the failure is returned.
			if (e != null && e.getStatusCode() != 401) {
				// a 401 error is not rethrown
				throw e;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return messagesupdated;
	}

	/**
	 * Walks the users selected by mode; for each one it caches a BIGGER avatar and stores up to
	 * ten of its most recent tweets. The returned count includes users whose lookup failed with
	 * 404: three rows with one 404 returns 3.
	 */
	public synchronized int refreshUsers(UserFetchFilter mode)
			throws TwitterException {

		// this fetches latest entries for the users selected by mode
		ArrayList<String> missingUserNames = new ArrayList<String>();
		int usersupdated = 0;
		boolean isAvatarUpdateOn = avatarUpdater.isAvatarUpdateEnabled();
		SQLiteDatabase db = getDbHelper().openWritableDatabase();

		try {
			// assert that twitter account is setup properly
			// prevents API client method error
			TwitterHelper.verifyLogin(getApplicationContext());

			Cursor cursor = null;
			if (mode == UserFetchFilter.ONLY_LOGINS) {
				cursor = getDbHelper().queryAuthenticatedUsersWithStatus(db);
			} else if (mode == UserFetchFilter.ONLY_UNCACHED_USERS) {
				cursor = getDbHelper().queryUsersWithoutMessages(db);
			} else {
				cursor = getDbHelper().queryUsersWithLatestStatus(db);
			}

			// No cursor means there is nothing to refresh; the finally block still closes the
			// database.
			if (cursor == null) {
				return 0;
			}

			int userIdColumnIndex = cursor
					.getColumnIndex("_id");
			int userNameColumnIndex = cursor
					.getColumnIndex("user_name");
			Twitter twitter = TwitterHelper.getTwitter();

			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor
					.moveToNext()) {
				usersupdated++;
				long userId = cursor.getLong(userIdColumnIndex);
				String userName = cursor.getString(userNameColumnIndex);
				getDbHelper().deleteMessagesForUser(db, userId);

				try {
					// update their avatar picture
					User user = twitter.showUser(userName);
					TwitterHelper.cacheProfileImage(twitter,
							AvatarSize.BIGGER, user, isAvatarUpdateOn);

					// get their latest entries
					storeUserTweets(db, userName, userId,
							ConversationDirection.RECENT);

				} catch (TwitterException e) {
					// A 404 marks a user that no longer exists; the name is only collected here
					// and deleted after the loop, once the cursor over the same users is closed.
					// Any other status closes the cursor and aborts the whole refresh.
					if (e != null && e.getStatusCode() == 404) {
						missingUserNames.add(userName);
					} else {
						cursor.close();
						throw e;
					}
				}
			}
			cursor.close();
			for (String userName : missingUserNames) {
				getDbHelper().deleteUnauthenticatedUser(userName);
			}
			return usersupdated;
		} catch (TwitterException e) {
			throw e;
		} catch (Exception ex) {
		} finally {
			db.close();
		}
		return 0;
	}

	/**
	 * Same flow as refreshUsers, but it reports progress: one 802 message whose obj is the
	 * cursor's row count, then an empty 803 message after each user whose avatar and tweets were
	 * stored.
	 */
	public synchronized int updateUsersWithProgress(UserFetchFilter mode,
			Handler handler) throws TwitterException {

		// this fetches latest entries for the users selected by mode
		ArrayList<String> missingUserNames = new ArrayList<String>();
		int usersupdated = 0;
		boolean isAvatarUpdateOn = avatarUpdater.isAvatarUpdateEnabled();
		SQLiteDatabase db = getDbHelper().openWritableDatabase();

		try {
			// assert that twitter account is setup properly
			// prevents API client method error
			TwitterHelper.verifyLogin(getApplicationContext());
			Cursor cursor = null;
			if (mode == UserFetchFilter.ONLY_LOGINS) {
				cursor = getDbHelper().queryAuthenticatedUsersWithStatus(db);
			} else if (mode == UserFetchFilter.ONLY_UNCACHED_USERS) {
				cursor = getDbHelper().queryUsersWithoutMessages(db);
			} else {
				cursor = getDbHelper().queryUsersWithLatestStatus(db);
			}
			if (cursor == null) {
				return 0;
			}

			// pass the number of users as the total, and continue
			Message progressEvent = Message.obtain();
			progressEvent.obj = cursor.getCount();
			progressEvent.what = 802;
			handler.sendMessage(progressEvent);

			int userIdColumnIndex = cursor
					.getColumnIndex("_id");
			int userNameColumnIndex = cursor
					.getColumnIndex("user_name");
			int statusIdColumnIndex = cursor
					.getColumnIndex("status_id");

			Twitter twitter = TwitterHelper.getTwitter();

			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor
					.moveToNext()) {
				usersupdated++;
				long userId = cursor.getLong(userIdColumnIndex);
				String userName = cursor.getString(userNameColumnIndex);
				long statusId = cursor.getLong(statusIdColumnIndex);

				getDbHelper().deleteMessagesForUser(db, userId);

				try {

					User user = twitter.showUser(userName);
					TwitterHelper.cacheProfileImage(twitter,
							AvatarSize.BIGGER, user, isAvatarUpdateOn);
					storeUserTweets(db, userName, userId,
							ConversationDirection.RECENT);
					// Users that fail with 404 send no 803, so the number of 803 messages can fall
					// short of the total announced in the 802 message.
					handler.sendEmptyMessage(803);

				} catch (TwitterException e) {
					if (e != null && e.getStatusCode() == 404) {
						missingUserNames.add(userName);
					} else {
						cursor.close();
						throw e;
					}
				}
			}
			cursor.close();
			for (String userName : missingUserNames) {
				getDbHelper().deleteUnauthenticatedUser(userName);
			}
			return usersupdated;
		} catch (TwitterException e) {
			throw e;
		} catch (Exception ex) {
		} finally {
			db.close();
		}
		return 0;
	}

	/**
	 * Pages further back in one user's timeline: after caching the avatar it stores up to 15
	 * tweets older than the oldest one already held and returns how many were stored.
	 */
	public synchronized int loadUserTweets(String userName)
			throws TwitterException {

		boolean isAvatarUpdateOn = avatarUpdater.isAvatarUpdateEnabled();
		SQLiteDatabase db = getDbHelper().openWritableDatabase();

		try {
			Twitter twitter = TwitterHelper.getTwitter();
			User user = twitter.showUser(userName);
			TwitterHelper.cacheProfileImage(twitter, AvatarSize.BIGGER, user,
					isAvatarUpdateOn);

			return fetchTimeline(db, userName, ConversationDirection.OLDER);

		} catch (TwitterException e) {
			throw e;
		} catch (Exception ex) {

		} finally {
			db.close();
		}
		return 0;
	}

	/**
	 * Rebuilds the mention tables from scratch. Both tables are cleared and the first 200 mentions
	 * are fetched; each distinct author gets one mention_user row, and every mention becomes a
	 * mention_message row that points at its author's row id. Example: five mentions from two
	 * authors give two mention_user rows and five mention_message rows.
	 */
	private synchronized void storeMentions() throws TwitterException {
		boolean isAvatarUpdateOn = avatarUpdater.isAvatarUpdateEnabled();

		Map<String, Long> mentionedUsers = new HashMap<String, Long>();

		SQLiteDatabase db = getDbHelper().openWritableDatabase();
		Cursor usersCursor = null;

		try {
			getDbHelper().deleteMentionUsers(db);
			getDbHelper().deleteMentionMessages(db);

			Twitter twitter = TwitterHelper.getTwitter();

			Paging pg = new Paging(1).count(200);

			List<Status> statuses = twitter.getMentions(pg);

			for (Status status : statuses) {
				// The map removes duplicate authors, and 0L is a placeholder until the real row id
				// is read back below.
				mentionedUsers.put(status.getUser().getScreenName(), 0L);
			}

			for (String userName : mentionedUsers.keySet()) {
				ContentValues values = new ContentValues();
				values.put("user_name", userName);

				getDbHelper().insertOrReplace(db, "mention_user",
						values);
			}

			usersCursor = getDbHelper().queryMentionUsers(db);
			if (usersCursor == null) {
				return;
			}

			int userIdColumnIndex = usersCursor
					.getColumnIndex("_id");
			int userNameColumnIndex = usersCursor
					.getColumnIndex("user_name");

			for (boolean hasItem = usersCursor.moveToFirst(); hasItem; hasItem = usersCursor
					.moveToNext()) {
				long userId = usersCursor.getLong(userIdColumnIndex);
				String userName = usersCursor.getString(userNameColumnIndex);

				// Unlike in storeUserTweets, a failed profile lookup here is not caught per user,
				// so it ends the whole rebuild after the tables have already been cleared.
				User user = twitter.showUser(userName);
				TwitterHelper.cacheProfileImage(twitter, AvatarSize.BIGGER,
						user, isAvatarUpdateOn);
				// Replaces the placeholder with the database row id so the messages below can
				// refer to it.
				mentionedUsers.put(userName, userId);
			}
			usersCursor.close();

			for (Status status : statuses) {

				ContentValues values = new ContentValues();
				values.put("status_id", status.getId());
				values.put("created_at", status.getCreatedAt()
						.getTime());
				values.put("message_text", status.getText());
				values.put("user_id",
						mentionedUsers.get(status.getUser().getScreenName()));
				{
					Status retweetStatus = status.getRetweetedStatus();
					if (retweetStatus != null && retweetStatus.getUser() != null) {
						values.put("retweet_user_name",
								retweetStatus.getUser().getScreenName());
					}
				}

				if (status.getInReplyToScreenName() != null) {
					values.put("reply_user_name",
							status.getInReplyToScreenName());
				}

				getDbHelper().insertOrReplace(db, "mention_message",
						values);
			}
		} catch (TwitterException e) {
			throw e;
		} catch (Exception ex) {
		} finally {
			// Also closes the users cursor when a profile lookup throws.
			if (usersCursor != null) usersCursor.close();
			db.close();
		}
	}

	// stores the mentions and reports the progress to the handler
	public synchronized void updateMentions(Handler handler)
			throws TwitterException {

		// Same rebuild as storeMentions, with progress: the 802 message carries the number of
		// mentions fetched, and an 803 message follows each stored mention_message row.
		boolean isAvatarUpdateOn = avatarUpdater.isAvatarUpdateEnabled();

		Map<String, Long> mentionedUsers = new HashMap<String, Long>();

		SQLiteDatabase db = getDbHelper().openWritableDatabase();
		Cursor usersCursor = null;

		try {
			getDbHelper().deleteMentionUsers(db);
			getDbHelper().deleteMentionMessages(db);

			Twitter twitter = TwitterHelper.getTwitter();

			final int limit = 200;
			final int page = 1;
			Paging pg = new Paging(page).count(limit);

			List<Status> statuses = twitter.getMentions(pg);

			// pass the number of messages to be fetched
			Message progressEvent = Message.obtain();
			progressEvent.obj = statuses.size();
			progressEvent.what = 802;
			handler.sendMessage(progressEvent);

			for (Status status : statuses) {
				mentionedUsers.put(status.getUser().getScreenName(), 0L);
			}

			for (String userName : mentionedUsers.keySet()) {
				ContentValues values = new ContentValues();
				values.put("user_name", userName);

				getDbHelper().insertOrReplace(db, "mention_user",
						values);
			}

			usersCursor = getDbHelper().queryMentionUsers(db);
			if (usersCursor == null) {
				return;
			}

			int userIdColumnIndex = usersCursor
					.getColumnIndex("_id");
			int userNameColumnIndex = usersCursor
					.getColumnIndex("user_name");

			for (boolean hasItem = usersCursor.moveToFirst(); hasItem; hasItem = usersCursor
					.moveToNext()) {
				long userId = usersCursor.getLong(userIdColumnIndex);
				String userName = usersCursor.getString(userNameColumnIndex);

				User user = twitter.showUser(userName);
				TwitterHelper.cacheProfileImage(twitter, AvatarSize.BIGGER,
						user, isAvatarUpdateOn);
				mentionedUsers.put(userName, userId);
			}
			usersCursor.close();

			for (Status status : statuses) {

				ContentValues values = new ContentValues();
				values.put("status_id", status.getId());
				values.put("created_at", status.getCreatedAt()
						.getTime());
				values.put("message_text", status.getText());
				values.put("user_id",
						mentionedUsers.get(status.getUser().getScreenName()));
				{
					Status retweetStatus = status.getRetweetedStatus();
					if (retweetStatus != null && retweetStatus.getUser() != null) {
						values.put("retweet_user_name",
								retweetStatus.getUser().getScreenName());
					}
				}

				if (status.getInReplyToScreenName() != null) {
					values.put("reply_user_name",
							status.getInReplyToScreenName());
				}

				getDbHelper().insertOrReplace(db, "mention_message",
						values);
				handler.sendEmptyMessage(803);
			}
		} catch (TwitterException e) {
			throw e;
		} catch (Exception ex) {
		} finally {
			// Also closes the users cursor when a profile lookup throws.
			if (usersCursor != null) usersCursor.close();
			db.close();
		}
	}

	// This function automatically imports the users the current logged in user
	// listens to
	public synchronized int importFriends() {
		// Takes the first page of followed account ids (cursor -1), keeps at most the first 20,
		// resolves them to users in one lookupUsers call and inserts each screen name as a user.
		// Failures are printed, and the count reached so far is returned.
		int ctr=0;
		SQLiteDatabase db = dbHelper.openWritableDatabase();
		try {
			Twitter twitter = TwitterHelper.getTwitter();
			IDs friendIDs = twitter.getFriendsIDs(-1);
			if (friendIDs == null) {
				return 0;
			}
			long[] followingIds = friendIDs.getIDs();
			if (followingIds.length <= 0) {
				return 0;
			}
			// Example: 35 followed ids are cut to the first 20, while 7 ids are passed through
			// unchanged.
			long[] ids = new long[20];
			if (followingIds.length > 20) {
				// 20 friends cap
				for (int i = 0; i < ids.length; i++) {
					ids[i] = followingIds[i];
				}
			}else{
				ids = followingIds;
			}
			List<User> followers = twitter.lookupUsers(ids);
			for (User fo : followers) {
				dbHelper.insertUser(db, fo.getScreenName(),0);
				ctr++;
				if(ctr > 20){
					break;
				}
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return ctr; //returns the number of friends imported
	}
	// This function imports the users of the top users list
	public synchronized int importTopUsers() {
		// Inserts every name from the bundled top10list string array and returns how many names
		// were processed.
		int ctr=0;
		SQLiteDatabase db = dbHelper.openWritableDatabase();
		try {
			String[] topusers = this.getResources().getStringArray(
					R.array.top10list);

			for (String topuser : topusers) {
				ctr++;
				dbHelper.insertUser(db, topuser,0);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return ctr; //returns the number of top users imported
	}

	/**
	 * Streams the resource at saveUrl into saveFilePath in 2048-byte chunks until read returns -1.
	 * Both streams are closed in finally if they were opened, and only those close calls can throw
	 * IOException to the caller.
	 */
	public static void downloadFile(String saveUrl, String saveFilePath)
			throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL url = new URL(saveUrl);
			in = url.openStream(); // throws an IOException
			out = new FileOutputStream(saveFilePath);
			byte[] buffer = new byte[2048];
			int n = 0;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Returns null for a status that is not a retweet; for a retweet it reads the original
	 * author's screen name.
	 */
	private String getRetweetedUserName(Status status) {
		return status.isRetweet() ? status.getRetweetedStatus().getUser()
				.getScreenName() : null;
	}

}
