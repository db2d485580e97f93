/*
 * Wraps twitter4j calls around one Twitter client shared through a static field. verifyLogin
 * builds the client when needed and attaches a stored access token. It keeps the client only after
 * the credentials check passes. The posting and lookup methods read that shared client, so a login
 * or a setTwitter call must come first. getConversationList walks a reply chain backward, searches
 * forward for later replies, and then caches each author's avatar.
 */
package com.galvilin.t4t;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import twitter4j.AccountSettings;
import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Trend;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper {
    private static final String logTag = TwitterHelper.class.getSimpleName();
	final static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	final static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/**
	 * Null until setTwitter, a passing verifyLogin or saveCredentials stores a client; every
	 * caller shares this one field.
	 */
	private static Twitter twitter = null;
	
	public static void setTwitter(Twitter t) { 
		twitter = t;
	}

	public static Twitter getTwitter() { 
		return twitter;
	}

	/**
	 * Uses the first stored entry as the token and the second as the secret. If either is missing,
	 * the client is left without an access token.
	 */
	private static void loadAccessToken(Context context, Twitter twitter) {
		UserDatabase userDb = new UserDatabase(context);
		String[] tokens = userDb.getUserTokens(null);
		if (tokens != null && tokens[0] != null && tokens[1] != null) {
			twitter.setOAuthAccessToken(new AccessToken(tokens[0], tokens[1]));
        }
	}

    /**
     * Builds a client that retries HTTP requests twice and waits up to 60,000 ms to connect. Any
     * setup exception is swallowed and null is returned.
     */
    public static Twitter createTwitter() {
    	Twitter twitter = null;
		
    	try {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setHttpRetryCount(2);
            builder.setHttpConnectionTimeout(60 * 1000); 
                
            TwitterFactory factory = new TwitterFactory(builder.build());
            twitter = factory.getInstance();
            twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		}
		catch (Exception e) {
		}
		return twitter; 
    }

	/**
	 * Returns true only after verifyCredentials succeeds, and only then is the client stored as
	 * shared. A TwitterException reaches the caller, while any other failure gives false.
	 */
	public static boolean verifyLogin(Context context) throws TwitterException {
		boolean isLoggedIn = false;
		
		//-----------------
		// Login to Twitter
		//-----------------
		Twitter twitter = TwitterHelper.getTwitter();
        if (TwitterHelper.getTwitter() == null) {
        	twitter = TwitterHelper.createTwitter();
        	if (twitter == null) return false;
			TwitterHelper.loadAccessToken(context, twitter);
		}
        else {
        	if (twitter.getConfiguration().getOAuthAccessToken() == null) {
				TwitterHelper.loadAccessToken(context, twitter); 
        	}
        }
        
        //--------------------------------------
        // TwitterLogin has a token; try it now
        //--------------------------------------
		try {
        	twitter.verifyCredentials();
			TwitterHelper.setTwitter(twitter);
			isLoggedIn = true;
        }
        //---------------------------------------
        // Let the caller handle Twitter errors
        //---------------------------------------
        catch (TwitterException ex) {
        	throw ex;
        }
		catch (Exception e) {
        }
		
		return isLoggedIn;
	}
	
	public static boolean saveCredentials(Context context, String token, String secret) {
		final UserDatabase userDb = new UserDatabase(context);
		boolean success = false;
		
		Twitter twitter = TwitterHelper.getTwitter();
    	try {
			// The shared client must already be set and authorized, because its screen name keys
			// both the deleted and the saved records. A TwitterException here gives false and
			// saves nothing.
			String userName = twitter.getScreenName();
			// Remove any un-authenticated record of this user before saving the token.
			userDb.deleteUnauthenticatedUser(userName);  
			userDb.saveUserToken(userName, token, secret);
			TwitterHelper.setTwitter(twitter);
			success = true;
		} catch (TwitterException e) {
			success = false;
		}
    	
		return success;
	}
	
	public static void postTweet(String msg, File file, Location location) throws TwitterException {
		Twitter twitter = TwitterHelper.getTwitter();
		try {
			StatusUpdate s = new StatusUpdate(msg);
			// Media and location are each optional; a null leaves that part out of the status.
			if (file != null) s.setMedia(file);
			if (location != null) s.setLocation(new GeoLocation(location.getLatitude(), location.getLongitude()));
			twitter.updateStatus(s);
		}
		catch (TwitterException ex) {
			throw ex;		
		}
	}
	
	public static void postReply(String msg, String toUserName, long inReplyToStatusId, File file, Location location) throws TwitterException {
		Twitter twitter = TwitterHelper.getTwitter();
		try {
			// Example: user "ann" and message "hi" post "@ann hi". These two extra characters are
			// why compose limits drop by the name's length plus two.
			StatusUpdate s = new StatusUpdate("@" + toUserName + " " + msg);
			if (file != null) s.setMedia(file);
			if (location != null) s.setLocation(new GeoLocation(location.getLatitude(), location.getLongitude()));
			// An id of 0 or less posts a plain mention rather than a threaded reply.
			if (inReplyToStatusId > 0) {
				twitter.updateStatus(s.inReplyToStatusId(inReplyToStatusId));
			}
			else {
				twitter.updateStatus(s);
			}
		}
		catch (TwitterException ex) {
			throw ex;
		}
		catch (Exception e) {
			// Any other failure also reaches the caller, so nothing is taken as posted.
			throw new TwitterException(e);
		}
	}
	
	/**
	 * Deletes the given status with the shared client; errors reach the caller unchanged.
	 */
	public static void deleteTweet(long statusId) throws TwitterException {
		Twitter twitter = getTwitter();
		try {
			twitter.destroyStatus(statusId);
		}
		catch (TwitterException ex) {
			throw ex;
		}
	}
	
	public static void retweet(long statusId) throws TwitterException {
		Twitter twitter = getTwitter();
		try {
			twitter.retweetStatus(statusId);
		}
		catch (TwitterException ex) {
			throw ex;
		}
	}
	
    public static boolean isNetworkAvailable(Context context) {
        boolean networkReady = false;
        try {
	        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Counts as ready only when an active network exists and is both available and
	        // connected. No active network, or any exception, gives false.
	        if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected()) {
	            networkReady = true;
	        }
        }
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
        return networkReady;
    }

    public static User fetchUser(String userName) throws TwitterException {
    	Twitter twitter = getTwitter();
		try {
			User user = twitter.showUser(userName);
			// Every lookup downloads the larger avatar again, even when a cached copy exists.
			TwitterHelper.cacheProfileImage(twitter, AvatarSize.BIGGER, user, true);
			return user;
		}
		catch (TwitterException ex) {
			throw ex;		
		}    		
    }

	/**
	 * Looks up each name in order. A 404 or 403 marks the name as missing and moves on, while any
	 * other error stops the loop with the names found so far left in missingUserNames.
	 */
	public static void findMissingUsers(ArrayList usersToFetch, ArrayList missingUserNames) throws TwitterException {
		for (Iterator i = usersToFetch.iterator(); i.hasNext(); ) {
			String screenName = (String) i.next();
			try {
				TwitterHelper.fetchUser(screenName);
			} catch (TwitterException ex) {
				if (ex != null && (ex.getStatusCode() == 404 || ex.getStatusCode() == 403)) {
					// User not found
					missingUserNames.add(screenName);
				}
				else {
					// Some error contacting Twitter
					throw ex;
				}
			}
		}
	}
	
	/**
	 * Uploads the file as the profile image. Failures that are not Twitter errors are wrapped, so
	 * callers handle a single exception type.
	 */
	public static void updateProfileImage(File image) throws TwitterException {
		final Twitter twitter = TwitterHelper.getTwitter();
		
		try {
			twitter.updateProfileImage(image);
		} catch (TwitterException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure also reaches the caller, so the image is not taken as updated.
			throw new TwitterException(e);
		}		
	}

	/**
	 * Clears trendNames, then appends each location's trend names in order, skipping names already
	 * seen. Example: locations giving [a, b] and then [b, c] yield [a, b, c]. Errors are printed,
	 * not rethrown, so the names gathered so far stay in the list.
	 */
	public static void loadTrends(List locations, List trendNames) throws TwitterException {
		HashMap trends = new HashMap();
		Twitter twitter = TwitterHelper.getTwitter();
		
		try {
			trendNames.clear();
			for (Iterator i = locations.iterator(); i.hasNext(); ) {
				Trends woeidTrends = twitter.getPlaceTrends((Integer) i.next());
				for (Trend trend : woeidTrends.getTrends()) {
					if (!trends.containsKey(trend.getName())) {
						trendNames.add(trend.getName());
						trends.put(trend.getName(), 1);
					}
				}
			}
		}
		catch (TwitterException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills locations with the account's trend place ids. The defaults are added only when the
	 * account returns an empty array, so a null array leaves the list empty. Errors are printed
	 * and leave the list as filled so far.
	 */
	public static void loadTrendLocations(List locations) throws TwitterException {
		Twitter twitter = TwitterHelper.getTwitter();
		
		try {
			locations.clear();
			AccountSettings settings = twitter.getAccountSettings();
			twitter4j.Location[] trendLocations = settings.getTrendLocations();
			if (trendLocations != null) {
				for (twitter4j.Location loc : trendLocations) {
					locations.add(loc.getWoeid());
				}
				// Fall back to default trend locations
				if (locations.size() == 0) {
					locations.add(23424977);
					locations.add(1);
				}
			}
		}
		catch (TwitterException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills conversation oldest first. It follows in-reply-to ids backward from statusId for up to
	 * 15 tweets, searches for up to 5 later replies, and then fetches an avatar for every author.
	 * A 404 ends the backward walk early; other Twitter errors reach the caller with the list
	 * partly filled.
	 */
	public static void getConversationList(long statusId, List conversation) throws TwitterException {
		if (conversation == null) return;
		
		conversation.clear();
		Twitter twitter = getTwitter();
		
		TimelineCache timelineCache = new TimelineCache();
		String lastUserName = null;
		// lastStatusId moves backward through the chain, while statusId keeps the start tweet's id
		// so the forward search begins there.
		long lastStatusId = statusId;
		int i = 1;
		
		//----------------------------------
        // Step One. Get the previous ones
		//----------------------------------
		while (true) { 
			try {
   				Status status = twitter.showStatus(lastStatusId);
	            Tweet tweet = new Tweet(timelineCache);
	            tweet.text = status.getText();
	            tweet.createdAt = status.getCreatedAt().getTime();
	            tweet.replyUserName = status.getInReplyToScreenName();
	            tweet.source = status.getUser().getScreenName();
	            tweet.statusId = status.getId();
	            conversation.add(0, tweet);
	
	            // Remember the screen name of the starting tweet
	            if (lastUserName == null) {
	            	lastUserName = status.getUser().getScreenName();
	            }
	            
	            // Grab a maximum of 15 tweets
	       		if (i >= 15) {
	       			break;
	       		}
       			i++;
	            
       			// The chain continues only when the status names both a reply user and a positive
       			// reply id.
       			if (status.getInReplyToScreenName() != null && status.getInReplyToStatusId() > 0) {
	           		lastStatusId = status.getInReplyToStatusId();
	           	}
	            else {
	           		// No more replies left in the chain; search for other replies
	           		break;
	           	}
	        }
	        catch (TwitterException e) {
	        	if (e.getStatusCode() == 404) {
	        		// A 404 ends the chain; return whatever was found up to this point.
	        		Log.i(logTag, "in getConversationList(): caught 404 exception. This is caused by twitter.com.");
	        		break;
	        	}
	        	else {
	        		throw e;
	        	}
	        }
		}
   		
   		//-----------------------------------
        // Step Two. Get the subsequent ones
		//-----------------------------------
		i = 1;
        while (i <= 5) {
        	Tweet searchTweet;
        	try {
				// Each pass looks for a reply addressed to the previous author that answers the
				// previous status. A reply that is found becomes the next target, so the search
				// moves forward one reply at a time.
				searchTweet = searchReply(lastUserName, statusId);
				if (searchTweet != null) {
					conversation.add(searchTweet);
					lastUserName = searchTweet.source;
					statusId = searchTweet.statusId;
				}
			}
			catch (TwitterException ex) {
				throw ex;
			}
			i++;	// Don't search for more than 5 replies

			// If found keep looking, otherwise exit.
			if (searchTweet == null) break;
        }
        
        // Grab profile images now
        boolean alwaysUpdate = T4TApplication.isUpdateAvatarEveryTime();
        // Each tweet costs one user lookup and possibly one download. Whether cached avatars are
        // refreshed follows the app's update-every-time setting.
        for (Iterator i1 = conversation.iterator(); i1.hasNext(); ) {
        	Tweet tweet = (Tweet)i1.next();
			User user = twitter.showUser(tweet.source);
        	TwitterHelper.cacheProfileImage(twitter, AvatarSize.NORMAL, user, alwaysUpdate);
        	tweet.image = IconFiles.loadDrawable(IconFiles.getIconPath(AvatarSize.NORMAL, tweet.source));
        }			
    }

    //--------------------
    // Search for a reply
    //--------------------
    private static Tweet searchReply(String toUser, long statusId) throws TwitterException {
        // Searches up to 3 pages of 100 tweets addressed to toUser and newer than statusId. It
        // returns a tweet whose in-reply-to id equals statusId, or null; when several match, the
        // last one scanned is returned.
        final int NUM_PAGES = 3;
        List tweets;
        Query query;
    	
    	Tweet searchTweet = null;
    	TimelineCache timelineCache = new TimelineCache();
    	
    	Twitter twitter = getTwitter();
		try {
			query = new Query("to:" + toUser);
			query.setCount(100);
			query.setSinceId(statusId);
			
	        for (int i = 1; i <= NUM_PAGES; i++) {
		        QueryResult qResult = twitter.search(query);
		        tweets = qResult.getTweets();
		        query = qResult.nextQuery();
	
	        	for (Iterator j = tweets.iterator(); j.hasNext();) {
		        	Status tweet = (Status)j.next();
		        	if (tweet.getInReplyToStatusId() == statusId) {
		    			searchTweet = new Tweet(timelineCache);
		                searchTweet.createdAt = tweet.getCreatedAt().getTime();
		            	searchTweet.text = tweet.getText();
		            	searchTweet.statusId = tweet.getId();
		            	searchTweet.replyUserName = toUser;
		            	searchTweet.source = tweet.getUser().getScreenName();
		        	}
		        }
	        	// The page is scanned before this check, so matches on the last page still count.
	        	// An empty page or a null next query ends paging.
	        	if (tweets == null || tweets.size() <= 0 || query == null) break;
		    }
		}
		catch (TwitterException ex) {
			throw ex;
		}
		
		return searchTweet;
	}


	/**
	 * The cache path depends on size and screen name, and an existing file is reused unless
	 * alwaysUpdate is set. NORMAL downloads the original-size image. Download errors are ignored,
	 * so callers cannot tell whether the file was written.
	 */
	public static void cacheProfileImage(Twitter twitter, AvatarSize size, User user, boolean alwaysUpdate) {
		// Download the profile image unless it is already cached or an update is forced
		String fileName = IconFiles.getIconPath(size, user.getScreenName());
		if (alwaysUpdate || !IconFiles.fileExists(fileName)) {
			try {
				switch (size) {
				case BIGGER:
					T4TApplication.downloadFile(user.getBiggerProfileImageURL(), fileName);
					break;
				case NORMAL:
					T4TApplication.downloadFile(user.getOriginalProfileImageURL(), fileName);
					break;
				case MINI:
					T4TApplication.downloadFile(user.getMiniProfileImageURL(), fileName);
					break;
				}
			} catch (IOException e) {
			}
		}
	}
}
