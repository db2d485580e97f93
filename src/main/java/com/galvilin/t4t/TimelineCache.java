package com.galvilin.t4t;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Caches user objects and their tweets. This also holds an in-memory list of all the users. */
public class TimelineCache {
	private static final String TAG = TimelineCache.class.getSimpleName();
	
	/**
	 * cache maps a user name to its UserTimeline; userNames keeps names in the order addUser
	 * received them.
	 */
	private Map cache;
	private ArrayList userNames;
	
	/** Cache a single user. */
	private synchronized void addUser(String userName, long userId) {
		UserTimeline timeline = getEntry(userName);
		timeline.userId = userId;
		userNames.add(userName);
	}
	
	public TimelineCache() {
		cache = new HashMap();
		userNames = new ArrayList();
	}
	
	/**
	 * Copies the names into the caller's list after clearing it, so later cache changes do not
	 * reach that list.
	 */
	public void getUserNames(ArrayList outArray) {
		outArray.clear();
		Iterator it = userNames.iterator();
		
		while ( it.hasNext() ) {
			String name = (String) it.next();
			
			outArray.add( name );
		}
	}
	
	/**
	 * Empties each tweet list before dropping the map, so any code still holding one of those
	 * lists sees it empty.
	 */
	public void clear() {
		Iterator it = cache.keySet().iterator();
		
		while ( it.hasNext() ) {
			String key = (String) it.next();
			UserTimeline entry = getEntry(key);
			
			// destroy the list
			if ( entry != null && entry.tweets != null )
				entry.tweets.clear();
		}
		
		cache.clear();
		userNames.clear();
	}
	
	/** Get a single cache entry, creating it if needed. */
	private UserTimeline getEntry(String userName) {
		UserTimeline entry;
		
		if ( ! cache.containsKey(userName) ) {
			entry = new UserTimeline(this);
			cache.put(userName, entry);
		}
		else
			entry = (UserTimeline) cache.get(userName);
		
		return entry;
	}
	
	/** Return the number of tweets for 'userName'. */
	public int getTweetCount(String userName) {
		UserTimeline entry = getEntry(userName);
		// A null list means fillEntry has not run for this user and counts as zero tweets.
		return (entry.tweets == null ? 0 : entry.tweets.size());
	}
	
	public boolean hasMore(String userName) {
		UserTimeline entry = getEntry(userName);
		return entry.hasMore;
	}
	
	public void setHasMore(String userName, boolean hasMore) {
		getEntry(userName).hasMore = hasMore;
	}
	
	/** 
	 * Return tweet number 'idx' for 'userName' or null if 'idx' is out of bounds.
	 */
	public Tweet getTweet(String userName, int idx) {
		UserTimeline entry = getEntry(userName);
		Tweet result = null;
		
		// Just in case we got an index out of bounds or some other type of exception
		try {
			// Any failure, such as a null list or an index out of range, returns null.
			result = (Tweet) entry.tweets.get(idx);
		}
		catch (Exception e) {
		}
		
		return result;
	}
	
	public Drawable getUserImage(String userName) {
		UserTimeline entry = getEntry(userName);
		return entry.image;
	}
	
	public synchronized Drawable getTweetImage(String userName, int idx) {
		UserTimeline entry = getEntry(userName);
		Drawable result = null;
		
		if ( entry != null ) {
			// Returns null when the list is missing, when idx is past the end, or when that slot
			// is null.
			if ( entry.tweets != null && idx < entry.tweets.size() ) {
				if ( entry.tweets.get(idx) != null ) {
					result = ((Tweet)entry.tweets.get(idx)).image;
				}
			}
		}
		
		return result;
	}
	
	/** 
	 * Load all messages for all stored users. 
	 */
	public synchronized void loadTimelines(Context context) {
		UserDatabase db = new UserDatabase(context);
		SQLiteDatabase sqlDb = db.openReadableDatabase();
	
		try {
			Cursor cursor = db.queryAuthenticatedUsers(sqlDb);
		
			try {
				final int _ID_COL = cursor.getColumnIndex("_id");
				final int NAME_COL = cursor.getColumnIndex("user_name");
				for (boolean more = cursor.moveToFirst(); more;	more = cursor.moveToNext()) {
					long userId = cursor.getLong(_ID_COL);
					String userName = cursor.getString(NAME_COL);
					
					addUser(userName, userId);
				}
			} finally {
				cursor.close();
			}
		
			// HashMap key order is undefined, so the fill order here follows no query order.
			Iterator it = cache.keySet().iterator();
		
			while ( it.hasNext() ) {
				String userName = (String) it.next();
				
				fillEntry(context, sqlDb, userName, TimelineType.TIMELINE);
			}
		}
		finally {
			sqlDb.close();
		}
		
		// Runs after the database is closed, since images come from icon files rather than the
		// database.
		loadProfileImages(context);
	}
	
	/** Load the users ordered by latest status and their timeline tweets. */
	public synchronized void loadRetweets(Context context) {
		UserDatabase db = new UserDatabase(context);
		SQLiteDatabase sqlDb = db.openReadableDatabase();
		
		try {
			Cursor cursor = db.queryUsersByLatestStatusDesc(sqlDb);
			
			try {
				final int _ID_COL = cursor.getColumnIndex("_id");
				final int NAME_COL = cursor.getColumnIndex("user_name");
				for (boolean more = cursor.moveToFirst(); more;	more = cursor.moveToNext()) {
					long userId = cursor.getLong(_ID_COL);
					String userName = cursor.getString(NAME_COL);
					
					addUser(userName, userId);
				}
			} finally {
				cursor.close();
			}
		
			// Iterates userNames rather than the cache keys so tweets fill in the query order,
			// latest status first.
			Iterator it = userNames.iterator();
		
			while ( it.hasNext() ) {
				String userName = (String) it.next();
				
				fillEntry(context, sqlDb, userName, TimelineType.TIMELINE);
			}
		}
		finally {
			sqlDb.close();
		}
		
		loadProfileImages(context);
	}
	
	/** Load the users with mentions and their mention tweets. */
	public synchronized void loadMentions(Context context) {
		UserDatabase db = new UserDatabase(context);
		SQLiteDatabase sqlDb = db.openReadableDatabase();
		
		try {
			Cursor cursor = db.queryMentionUsersWithMentions(sqlDb);
			
			try {
				final int _ID_COL = cursor.getColumnIndex("_id");
				final int NAME_COL = cursor.getColumnIndex("user_name");
				for (boolean more = cursor.moveToFirst(); more;	more = cursor.moveToNext()) {
					long userId = cursor.getLong(_ID_COL);
					String userName = cursor.getString(NAME_COL);
					
					addUser(userName, userId);
				}
			} finally {
				cursor.close();
			}
		
			Iterator it = userNames.iterator();
		
			while ( it.hasNext() ) {
				String userName = (String) it.next();
				
				fillEntry(context, sqlDb, userName, TimelineType.MENTIONS);
			}
		}
		finally {
			sqlDb.close();
		}
		
		loadProfileImages(context);
	}
	
	/** Load or append all the tweets for the given user. */
	private synchronized void fillEntry(Context context, SQLiteDatabase db, String userName, TimelineType type) {
		try {
			UserDatabase udb = new UserDatabase(context);
			UserTimeline entry = this.getEntry(userName);
		
			// Created even when the query returns no cursor, so later code can iterate the list.
			if ( entry.tweets == null )
				entry.tweets = new ArrayList();
		
			Cursor cursor;
			if ( type == TimelineType.TIMELINE )
				cursor = udb.queryMessagesForUser(db, entry.userId, null);
			else
				cursor = udb.queryMentionMessagesForUser(db, entry.userId);
		
			if ( cursor != null ) {
				final int STATUS_COL = cursor.getColumnIndex("status_id");
				final int MESSAGE_COL = cursor.getColumnIndex("message_text");
				final int CREATED_AT_COL = cursor.getColumnIndex("created_at");
				final int RETWEET_COL = cursor.getColumnIndex("retweet_user_name");
				final int REPLY_COL = cursor.getColumnIndex("reply_user_name");
			
				for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
					Tweet msg = new Tweet(this);
					msg.createdAt = cursor.getLong(CREATED_AT_COL);
					msg.text = cursor.getString(MESSAGE_COL);
					msg.statusId = cursor.getLong(STATUS_COL);
					msg.retweetUserName = cursor.getString(RETWEET_COL);
					msg.replyUserName = cursor.getString(REPLY_COL);
					entry.tweets.add(msg);
				}
			
				cursor.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Loads profile images based on stored usernames.
	 * Loads the larger (bigger) version for stored usernames and
	 * normal versions for retweeted and reply usernames.
	 */
	public synchronized void loadProfileImages(Context context) {
		Iterator it = cache.keySet().iterator();
		while ( it.hasNext() ) {
			String key = (String)	it.next();
			UserTimeline entry = this.getEntry(key);
			String path = IconFiles.getIconPath(AvatarSize.BIGGER, key);
			entry.image = IconFiles.loadDrawable(path);
			// An entry that a getter made for a user the load did not fill has no tweet list.
			if ( entry.tweets == null )
				continue;
			
			for ( Iterator itt = entry.tweets.iterator(); itt.hasNext(); ) {
				Tweet msg = (Tweet) itt.next();
				
				// Retrieve an image for retweeted or replied-to users.
				// If neither exists, leave the image null.
				String userName = null;
				// A retweeted user's image takes priority over a replied-to user's when both names
				// are set.
				if ( msg.retweetUserName != null )
					userName = msg.retweetUserName;
				else if ( msg.replyUserName != null ) 
					userName = msg.replyUserName;
				
				if ( userName != null ) {
					String imgPath = IconFiles.getIconPath(AvatarSize.NORMAL, userName);
					msg.image = IconFiles.loadDrawable(imgPath);
				}
			}
		}
	}
	
	/** Loads the normal-size profile images of retweeted and replied-to
	 * users for the tweets of one stored user.
	 */
	private synchronized void loadImages(Context context, String userName) {
		UserTimeline entry = getEntry(userName);
		
		// Only do something if we found a good entry
		if ( entry != null ) {
			for ( Iterator itt = entry.tweets.iterator(); itt.hasNext(); ) {
				Tweet msg = (Tweet) itt.next();
		
				if ( msg != null ) {
					// Retrieve an image for retweeted or replied-to users.
					// If neither exists, leave the image null.
					String name = null;
					if ( msg.retweetUserName != null )
						name = msg.retweetUserName;
					else if ( msg.replyUserName != null ) 
						name = msg.replyUserName;
			
					if ( name != null ) {
						String imgPath = IconFiles.getIconPath(AvatarSize.NORMAL, name);
						msg.image = IconFiles.loadDrawable(imgPath);
					}
				}
			}
		}
	}
	
	/**
	 * Clears the list before refilling from the database so the tweets are not duplicated; the
	 * user's own image is kept.
	 */
	public synchronized void reloadUser(Context context, String userName) {
		UserDatabase db = new UserDatabase(context);
		SQLiteDatabase sqlDb = db.openReadableDatabase();
		
		try {
			UserTimeline entry = this.getEntry(userName);
			
			if ( entry.tweets != null )
				entry.tweets.clear();
		
			fillEntry(context, sqlDb, userName, TimelineType.TIMELINE);
			
			db.countMessagesForUser(sqlDb, entry.userId);
			
			loadImages(context, userName);
		}
		finally {
			sqlDb.close();
		}
	}
	
}
