/*
 * Exercises UserDatabase, TimelineCache, TwitterHelper, AppNavigator and T4TService through their
 * public calls, and reads results back either by raw SQL on the same database or through the
 * cache's getters. Most tests first call signIn from the base class or the local login, so that
 * later calls have a verified Twitter client. The server field gives the expected timeline texts
 * and can make the next request to a path fail with a chosen status. The helpers column, names,
 * texts and userNames turn a cursor or a cache into one string or list, so a single assertEquals
 * compares a whole result, and the cursor helpers close what they read.
 */
package com.galvilin.t4t;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import t4tstub.Host;
import twitter4j.TwitterException;

/**
 * The database's orders, token row and cascade, the timeline cache's lists, the conversation,
 * missing-user and trend rules, the texts of Twitter errors and the update service's modes and
 * broadcasts.
 */
public class RulesTest extends AppTestBase {
	// seed status ids, oldest first: c1 asks, a2 answers c1, c2 answers a2
	private static final long C1 = 5003, A2 = 5004, C2 = 5005;

	/**
	 * Gives TwitterHelper a verified client from a token row written straight to the database, for
	 * tests that need API calls but no stored follows or tweets.
	 */
	private void login() throws Exception {
		new UserDatabase(app).saveUserToken("t4tdemo", "101-t4tdemo", "secret-t4tdemo");
		TwitterHelper.verifyLogin(app);
	}

	/** The first column of each row, joined by spaces; closes the cursor. */
	private static String column(Cursor c) {
		StringBuilder b = new StringBuilder();
		// moveToFirst returns false on an empty cursor, so no rows give an empty string.
		for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
			// The separator goes before every value but the first, so rows a1 and b5 give "a1 b5"
			// with no trailing space.
			b.append(b.length() == 0 ? "" : " ").append(c.getString(0));
		}
		c.close();
		return b.toString();
	}

	private static List<String> names(Cursor c) {
		// Rewinds to before the first row so that moveToNext visits every row; the column is found
		// by name, so the query must select user_name.
		c.moveToPosition(-1);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) out.add(c.getString(c.getColumnIndex("user_name")));
		c.close();
		return out;
	}

	private static List<String> texts(TimelineCache cache, String name) {
		List<String> out = new ArrayList<String>();
		// Walks indexes 0 to getTweetCount minus one, so the list keeps the order in which the
		// cache holds that user's tweets.
		for (int i = 0; i < cache.getTweetCount(name); i++) out.add(cache.getTweet(name, i).text);
		return out;
	}

	private static ArrayList<String> userNames(TimelineCache cache) {
		ArrayList<String> out = new ArrayList<String>();
		cache.getUserNames(out);
		return out;
	}

	@Test
	public void userRowsAppendInOrderAndKeepOneTokenRow() {
		UserDatabase db = new UserDatabase(app);
		// A user added with order 0 gets the last row's order plus one, while a nonzero order is
		// kept: a gets 1 on the empty table, b keeps 5, c gets 6, and adding a again with 9
		// changes nothing, so names are neither duplicated nor renumbered.
		db.addUser("a", 0);
		db.addUser("b", 5);
		db.addUser("c", 0);
		db.addUser("a", 9);
		SQLiteDatabase sql = db.openReadableDatabase();
		// In SQLite, || joins name and order into one string per row, read in insertion (_id)
		// order.
		assertEquals("a1 b5 c6", column(sql.rawQuery("SELECT user_name || display_order FROM user ORDER BY _id", null)));
		sql.close();

		// A token row for another account, which the next save has to displace.
		db.saveUserToken("old", "1-old", "s-old");
		// signing in as a followed user turns that row into the account's
		db.addUser("me", 0);
		assertTrue(db.saveUserToken("me", "2-me", "s-me"));
		// Only one authenticated row remains, so old no longer counts, and getUserTokens(null)
		// returns the token and secret of me.
		assertEquals(1, db.countAuthenticatedUsers());
		assertArrayEquals(new String[] { "2-me", "s-me" }, db.getUserTokens(null));

		// After this the token-less names are exactly x, y and z: the earlier a, b and c are no
		// longer listed, and the sort is needed because the order is not fixed.
		db.insertUsers(new ArrayList<String>(asList("x", "y", "z")));
		ArrayList<String> follows = new ArrayList<String>();
		db.loadUserNamesWithoutToken(follows);
		Collections.sort(follows);
		assertEquals(asList("x", "y", "z"), follows);
		assertEquals("me", db.getUserName());

		db.clearAuthenticatedUsers();
		// Clearing makes getUserTokens return an array of two nulls rather than null itself.
		assertArrayEquals(new String[2], db.getUserTokens(null));
	}

	@Test
	public void queriesOrderAndFilterUsersAndDeletingAFollowedUserCascades() throws Exception {
		signIn();
		UserDatabase db = new UserDatabase(app);
		db.addUser("zed", 0);
		SQLiteDatabase sql = db.openWritableDatabase();
		ContentValues ghost = new ContentValues();
		ghost.put("user_name", "ghost");
		// A mention_user row with no mentions, which queryMentionUsersWithMentions has to skip.
		sql.insert("mention_user", null, ghost);
		// Only follows with messages appear, newest latest status first; the account and the
		// message-less zed are absent. The mention users are compared as a set because their order
		// is not asserted.
		assertEquals(asList("alice", "carol", "bob"), names(db.queryUsersByLatestStatusDesc(sql)));
		assertEquals(asList("zed"), names(db.queryUsersWithoutMessages(sql)));
		assertEquals(new HashSet<String>(asList("alice", "bob")), new HashSet<String>(names(db.queryMentionUsersWithMentions(sql))));
		long alice = db.findUserIdByName(sql, "alice");
		assertTrue(db.countMessagesForUser(sql, alice) > 0);
		sql.close();

		// Deleting the authenticated account is refused, so t4tdemo is still the user name, while
		// alice's row is removed.
		db.deleteUnauthenticatedUser("t4tdemo");
		db.deleteUnauthenticatedUser("alice");
		assertEquals("t4tdemo", db.getUserName());
		sql = db.openReadableDatabase();
		// findUserIdByName gives 0 for a missing name, and alice's messages were deleted with her
		// row, so counting by her old id gives 0.
		assertEquals(0, db.findUserIdByName(sql, "alice"));
		assertEquals(0, db.countMessagesForUser(sql, alice));
		sql.close();
	}

	@Test
	public void cacheLoadsEachListAndReloadsAUserWithoutDoubling() throws Exception {
		signIn();
		TimelineCache own = new TimelineCache();
		// loadTimelines holds only the account's own timeline, in the order the server lists it.
		own.loadTimelines(app);
		assertEquals(asList("t4tdemo"), userNames(own));
		assertEquals(server.timelineTexts("t4tdemo"), texts(own, "t4tdemo"));

		TimelineCache follows = new TimelineCache();
		// loadRetweets holds the follows, with names in the same latest-status order as the
		// database query.
		follows.loadRetweets(app);
		assertEquals(asList("alice", "carol", "bob"), userNames(follows));
		List<String> carol = server.timelineTexts("carol");
		assertEquals(carol, texts(follows, "carol"));
		// Reloading replaces carol's list rather than appending to it, so it still equals her
		// timeline.
		follows.reloadUser(app, "carol");
		assertEquals(carol, texts(follows, "carol"));
		// An index past the end and an unknown name both give null instead of throwing.
		assertNull(follows.getTweet("carol", carol.size()));
		assertNull(follows.getTweet("nobody", 0));

		TimelineCache mentions = new TimelineCache();
		// a user asked for before the load, who has no mentions
		assertEquals(0, mentions.getTweetCount("carol"));
		mentions.loadMentions(app);
		assertEquals(new HashSet<String>(asList("alice", "bob")), new HashSet<String>(userNames(mentions)));
		// bob's mentions are a single tweet, the first text of his timeline.
		assertEquals(asList(server.timelineTexts("bob").get(0)), texts(mentions, "bob"));
	}

	private static String describe(List<Tweet> conversation) {
		StringBuilder b = new StringBuilder();
		// Each tweet becomes "id source;" with a + when it has an image, so one string compares
		// the order, authors and images of a conversation.
		for (Tweet t : conversation) b.append(t.statusId).append(' ').append(t.source).append(t.image == null ? "" : "+").append(';');
		return b.toString();
	}

	@Test
	public void conversationWalksBackSearchesForwardAndEndsAtA404() throws Exception {
		login();
		List<Tweet> conversation = new ArrayList<Tweet>();
		String whole = C1 + " carol+;" + A2 + " alice+;" + C2 + " carol+;";
		// Starting from the last reply walks back through the answered ids to c1; starting from c1
		// has to find the replies forward. Both give the same oldest-first list.
		TwitterHelper.getConversationList(C2, conversation);
		assertEquals(whole, describe(conversation));
		// Passing the same list again still gives three entries, so the list is cleared before it
		// is filled.
		TwitterHelper.getConversationList(C1, conversation);
		assertEquals(whole, describe(conversation));
		assertEquals("@alice Great, see you at 7 & bring the slides", conversation.get(2).text);

		// When the lookup of a2 fails with 404, the walk stops there without an exception and
		// keeps only what it reached, c2 alone.
		server.failNext("statuses/show/" + A2, 404);
		TwitterHelper.getConversationList(C2, conversation);
		assertEquals(C2 + " carol+;", describe(conversation));
	}

	@Test
	public void missingUsersAreListedOtherErrorsThrowAndTrendsMergeOnce() throws Exception {
		login();
		ArrayList<String> missing = new ArrayList<String>();
		// Only a name the lookup cannot find goes into missing; found users add nothing.
		TwitterHelper.findMissingUsers(new ArrayList<String>(asList("alice", "nobody", "bob")), missing);
		assertEquals(asList("nobody"), missing);
		// A 429 is not a missing user, so findMissingUsers throws it and leaves missing as it was.
		server.failNext("users/show", 429);
		try {
			TwitterHelper.findMissingUsers(new ArrayList<String>(asList("carol")), missing);
			fail("a rate limit is no missing user");
		} catch (TwitterException e) {
			assertEquals(429, e.getStatusCode());
		}
		assertEquals(asList("nobody"), missing);

		List<Integer> locations = new ArrayList<Integer>();
		TwitterHelper.loadTrendLocations(locations);
		assertEquals(asList(1), locations);
		List<String> trends = new ArrayList<String>(asList("stale"));
		// The stale entry is dropped and location 1, asked for twice, adds its trends once, so the
		// list is replaced and repeated locations are merged.
		TwitterHelper.loadTrends(asList(1, 1), trends);
		assertEquals(asList("#android", "#photography", "#baking"), trends);
	}

	@Test
	public void twitterErrorsShowTheTextOfTheirCodeAndTheCode() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Status codes with their expected texts: -1 gives the no-connection text, 400, 420 and
		// 429 share the rate-limit text, and 403 has its own.
		int[][] cases = { { -1, R.string.error_cannot_connect }, { 400, R.string.error_rate_limit },
				{ 420, R.string.error_rate_limit }, { 429, R.string.error_rate_limit }, { 401, R.string.error_unauthorized },
				{ 403, R.string.error_rate_limit_403 }, { 404, R.string.error_not_found }, { 503, R.string.error_servers_busy } };
		for (int[] c : cases) {
			// showTwitterError returns true when it shows a dialog, whose message is the text
			// followed by the code in brackets.
			assertTrue(AppNavigator.showTwitterError(activity, null, c[0]));
			assertEquals(app.getString(c[1]) + " [" + c[0] + "]", message(dialog()));
		}
		// the exception's code wins over the argument
		AppNavigator.showTwitterError(activity, new TwitterException("gone", null, 404), 503);
		assertEquals(app.getString(R.string.error_not_found) + " [404]", message(dialog()));
		String unknown = app.getString(R.string.error_twitter_unknown);
		TwitterException boom = new TwitterException("boom", null, 502);
		// A code with no text of its own, 502 here, shows the unknown-error text followed by the
		// exception's message.
		AppNavigator.showTwitterError(activity, boom, 0);
		assertEquals(unknown + boom.getMessage() + " [502]", message(dialog()));
		// When the message is a JSON errors array, the message field of its entry is shown instead
		// of the raw JSON.
		AppNavigator.showTwitterError(activity, new TwitterException("{\"errors\":[{\"message\":\"Oops\",\"code\":7}]}", null, 500), 0);
		assertEquals(unknown + "Oops [500]", message(dialog()));
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> out = new ArrayList<Intent>();
		// Keeps the broadcasts Robolectric recorded for the app that have this action, in the
		// order they were sent.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) out.add(i);
		}
		return out;
	}

	private void runService(String extra) throws Exception {
		// Clears earlier broadcasts so that the checks see only those from this run; the extra
		// named by the mode is set true, and an empty name sets an extra that no mode reads.
		shadowOf(app).clearBroadcastIntents();
		app.startService(new Intent(app, T4TService.class).putExtra(extra, true));
		Host.runServices(app);
	}

	@Test
	public void serviceFetchesTheUsersOfItsModeAndBroadcastsTheOutcome() throws Exception {
		signIn();
		UserDatabase db = new UserDatabase(app);
		// extra, then the users holding fetched tweets afterwards; bob starts with one stale row
		String[][] modes = { { "LOGINS_ONLY", "t4tdemo" }, { "UNCACHED_USERS_ONLY", "alice carol t4tdemo" },
				{ "", "alice bob carol t4tdemo" } };
		for (String[] mode : modes) {
			SQLiteDatabase sql = db.openWritableDatabase();
			// Each mode starts from an empty message table plus one row for bob with status_id 1.
			// The query excludes that row, so only tweets fetched in this run count.
			sql.delete("message", null, null);
			ContentValues stale = new ContentValues();
			stale.put("status_id", 1);
			stale.put("user_id", db.findUserIdByName(sql, "bob"));
			sql.insert("message", null, stale);
			sql.close();
			// LOGINS_ONLY fetches only the account; UNCACHED_USERS_ONLY skips users that already
			// have messages, so bob with his stale row is left out; no extra fetches everyone.
			runService(mode[0]);
			sql = db.openReadableDatabase();
			assertEquals(mode[0], mode[1], column(sql.rawQuery("SELECT DISTINCT user_name FROM user JOIN message"
					+ " ON user._id = user_id WHERE status_id > 1 ORDER BY user_name", null)));
			sql.close();
			List<Intent> news = broadcasts("com.galvilin.t4t.NEW_STATUS");
			assertEquals(1, news.size());
			// The default of true means a missing extra would fail the two other modes, so the
			// broadcast must always carry LOGINS_ONLY.
			assertEquals(mode[0].equals("LOGINS_ONLY"), news.get(0).getBooleanExtra("LOGINS_ONLY", true));
		}

		// After the full run every user has messages, so an uncached-only run fetches nothing and
		// sends no NEW_STATUS.
		runService("UNCACHED_USERS_ONLY");
		assertTrue(broadcasts("com.galvilin.t4t.NEW_STATUS").isEmpty());

		// A failing credentials check stops the run: no NEW_STATUS is sent, and one
		// TWITTER_EXCEPTION_ERROR carries the status code.
		server.failNext("verify_credentials", 429);
		runService("");
		assertTrue(broadcasts("com.galvilin.t4t.NEW_STATUS").isEmpty());
		List<Intent> errors = broadcasts("com.galvilin.t4t.TWITTER_EXCEPTION_ERROR");
		assertEquals(1, errors.size());
		assertEquals(429, errors.get(0).getIntExtra("TwitterExceptionStatusCode", 0));
	}
}
