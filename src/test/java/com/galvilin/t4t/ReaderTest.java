/*
 * Robolectric tests that sign in, open the tab widget and drive the reader through its views,
 * checking each result both on screen and on the server object inherited from AppTestBase. Helpers
 * read the top list (the signed-in account) and the bottom list (followed users) as row headers
 * and as per-row tweet texts. They also click views, links and buttons, each followed by
 * Host.settle so queued work finishes before the assertions. The tabs and reader fields are set by
 * open, so every row helper needs open, or the same signIn, openTabs and reader calls, to have run
 * first. A shadow SoundPool maps asset loads back to asset paths so the sound test can check which
 * file played.
 */
package com.galvilin.t4t;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import t4tstub.Host;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

/**
 * The tabs, the reader's lists, older tweets, mentions, refresh, delete, retweet, unfollow,
 * conversations, the avatar upload, links, the user menu, the update service and sounds; then
 * the reader's failed and offline actions.
 */
@Config(shadows = ReaderTest.AssetSoundPool.class)
public class ReaderTest extends AppTestBase {
	/**
	 * Resource ids of the reader's two lists: TOP holds the signed-in account's row, BOTTOM the
	 * followed users or, in mentions mode, the mention authors.
	 */
	static final int TOP = R.id.listViewTop, BOTTOM = R.id.listViewBottom;
	/**
	 * Null until open or a test sets it, so every helper that reads tabs or rows needs that to
	 * have happened first.
	 */
	ActivityController<TabWidgetActivity> tabs;
	ReaderActivity reader;

	/**
	 * Robolectric's SoundPool, which also loads assets (as their asset path, so tests can tell
	 * the sounds apart and finish their loading with notifyPathLoaded).
	 */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		/**
		 * The pool that most recently loaded an asset; being static it still points at an earlier
		 * pool until a new load replaces it, which is why the sound test reads it right after
		 * applySoundSettings.
		 */
		static AssetSoundPool last;

		/**
		 * Works out which file under sounds/ the descriptor points at by comparing start offsets
		 * with each asset opened through openFd, then loads that file by its path so path-based
		 * checks such as wasPathPlayed and getPathPlaybacks can find it.
		 */
		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) throws Exception {
			// Set before the search, so even a load that matches no asset marks this pool as the
			// latest.
			last = this;
			for (String name : RuntimeEnvironment.getApplication().getAssets().list("sounds")) {
				AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("sounds/" + name);
				if (fd.getStartOffset() == afd.getStartOffset()) {
					return load("sounds/" + name, priority);
				}
			}
			// A descriptor matching no asset gets sound id 0 and no path, so nothing can be
			// checked for it by name.
			return 0;
		}
	}

	/**
	 * The reader is taken from the tabs just opened, and the tests expect the signed-in account in
	 * its top list, so the sign-in has to come first.
	 */
	private void open() throws Exception {
		signIn();
		tabs = openTabs();
		reader = reader(tabs);
	}

	/** Posts on the stand-in as another seed user. */
	private static void postAs(String name, String text) throws Exception {
		Twitter t = TwitterHelper.createTwitter();
		// Seed ids run from 101 in list order, so bob, third in the list, gets 103 and the token
		// "103-bob"; a name missing from the list gives indexOf -1 and id 100.
		int id = 101 + Arrays.asList("t4tdemo", "alice", "bob", "carol", "dave").indexOf(name);
		t.setOAuthAccessToken(new AccessToken(id + "-" + name, "secret-" + name));
		t.updateStatus(text);
	}

	private List<String> names(int list) {
		List<String> names = new ArrayList<String>();
		ListView view = reader.findViewById(list);
		for (int i = 0; i < view.getChildCount(); i++) {
			names.add(text(view.getChildAt(i), R.id.toptext));
		}
		return names;
	}

	/** The row of the list whose header names the user. */
	private View row(int list, String name) {
		ListView view = reader.findViewById(list);
		// Finds "@" + name among the headers and returns the child at that index, which relies on
		// names and the child views sharing the same order.
		return view.getChildAt(names(list).indexOf("@" + name));
	}

	/** The view with that id in the row's tweet at position i. */
	private static View tweet(View row, int i, int id) {
		// R.id.hlistview is the row's strip of tweets; index 0 is the newest tweet, as the refresh
		// and retweet tests read their new tweet at get(0).
		return ((ViewGroup) row.findViewById(R.id.hlistview)).getChildAt(i).findViewById(id);
	}

	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<String>();
		// Gathers the detail text of every tweet in the strip, in order, so the result can be
		// compared whole with server.timelineTexts.
		ViewGroup tweets = row.findViewById(R.id.hlistview);
		for (int i = 0; i < tweets.getChildCount(); i++) {
			texts.add(text(tweets.getChildAt(i), R.id.detail));
		}
		return texts;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void click(View view) {
		// Host.settle after the click lets the work the click queued run before the caller
		// asserts.
		view.performClick();
		Host.settle();
	}

	/** The reader's button with that text. */
	private View button(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text; if none matches,
		// get(0) throws IndexOutOfBoundsException.
		reader.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * Clicks every ClickableSpan whose covered text equals the link exactly, so a link shown twice
	 * is clicked twice; the assertion uses the link as its message when no span matched, and
	 * settle runs only once, after all clicks.
	 */
	private static void clickLink(View textView, String link) {
		Spanned text = (Spanned) ((TextView) textView).getText();
		boolean found = false;
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
				span.onClick(textView);
				found = true;
			}
		}
		assertTrue(link, found);
		Host.settle();
	}

	private TabHost host() {
		return tabs.get().getTabHost();
	}

	private Activity tab(String tag) {
		return tabs.get().getLocalActivityManager().getActivity(tag);
	}

	private void show(String tag) {
		host().setCurrentTabByTag(tag);
		Host.settle();
	}

	/**
	 * Checks the tab tags and activity classes by index. Leaving compose for the reader and coming
	 * back must clear a draft and reset the counter to 140.
	 */
	@Test
	public void tabsHoldTheFiveScreensAndEnteringComposeResetsIt() throws Exception {
		open();
		String[] tags = { "reader", "compose", "webview", "search", "settings" };
		Class<?>[] screens = { ReaderActivity.class, ComposeActivity.class, WebViewActivity.class,
				SearchActivity.class, SettingsActivity.class };
		assertEquals(5, host().getTabWidget().getTabCount());
		for (int i = 0; i < tags.length; i++) {
			host().setCurrentTab(i);
			assertEquals(tags[i], host().getCurrentTabTag());
			assertEquals(screens[i], tab(tags[i]).getClass());
		}
		show("compose");
		((TextView) tab("compose").findViewById(R.id.tweetText)).setText("a draft");
		show("reader");
		show("compose");
		assertEquals("", text(tab("compose"), R.id.tweetText));
		assertEquals("140", text(tab("compose"), R.id.charCounter));
	}

	/**
	 * The bottom order alice, carol, bob follows each user's latest tweet. In alice's row only the
	 * third tweet, the reply, shows a conversation icon.
	 */
	@Test
	public void readerShowsTheAccountOnTopAndFollowedUsersByLatestTweetBelow() throws Exception {
		open();
		assertEquals(Arrays.asList("@t4tdemo"), names(TOP));
		assertEquals(server.timelineTexts("t4tdemo"), texts(row(TOP, "t4tdemo")));
		assertEquals(Arrays.asList("@alice", "@carol", "@bob"), names(BOTTOM));
		View alice = row(BOTTOM, "alice");
		assertEquals(server.timelineTexts("alice"), texts(alice));
		assertNotNull(((ImageView) alice.findViewById(R.id.icon)).getDrawable());
		assertFalse(text(alice, R.id.timestamp).isEmpty());
		// only the reply to carol (third) offers its conversation
		assertEquals(View.VISIBLE, tweet(alice, 2, R.id.conversationIcon).getVisibility());
		assertEquals(View.INVISIBLE, tweet(alice, 0, R.id.conversationIcon).getVisibility());
		// carol's retweet shows the original author's avatar
		assertNotNull(((ImageView) tweet(row(BOTTOM, "carol"), 1, R.id.retweetAvatar)).getDrawable());
	}

	/**
	 * Both adapters are built for alice with a parent tagged "nobody" and asked for position 0,
	 * which must give a view whose detail and timestamp are empty.
	 */
	@Test
	public void aPositionTheCacheHasNoTweetForShowsAnEmptyTweet() throws Exception {
		open();
		ViewGroup parent = new FrameLayout(reader);
		parent.setTag("nobody");
		TimelineAdapter own = new TimelineAdapter(reader);
		own.setUserName("alice");
		TweetListAdapter follows = new TweetListAdapter(reader);
		follows.setUserName("alice");
		for (BaseAdapter adapter : new BaseAdapter[] { own, follows }) {
			View tweet = adapter.getView(0, null, parent);
			assertEquals("", text(tweet, R.id.detail));
			assertEquals("", text(tweet, R.id.timestamp));
		}
	}

	/**
	 * Posting a second tweet and then trimming the message table to each user's newest status
	 * leaves one cached tweet per user. The rows can equal the full server timelines only if
	 * showing a row's last tweet fetches the older ones.
	 */
	@Test
	public void showingARowsLastTweetFetchesItsOlderTweetsIntoThatList() throws Exception {
		signIn();
		TwitterHelper.postTweet("Second post", null, null);
		app.updateUsers(UserFetchFilter.ALL_USERS);
		// as if each user had more tweets than a refresh fetches: only the newest is stored
		app.getDbHelper().openWritableDatabase().execSQL("DELETE FROM message WHERE status_id NOT IN"
				+ " (SELECT MAX(status_id) FROM message GROUP BY user_id)");
		tabs = openTabs();
		reader = reader(tabs);
		assertEquals(server.timelineTexts("alice"), texts(row(BOTTOM, "alice")));
		assertEquals(server.timelineTexts("t4tdemo"), texts(row(TOP, "t4tdemo")));
	}

	/**
	 * After entering mentions mode the bottom list shows only mention authors, sorted here because
	 * their order is not checked.
	 */
	@Test
	public void mentionsModeListsMentionAuthorsUntilToggledBack() throws Exception {
		open();
		click(button("Mentions"));
		press(BUTTON_POSITIVE);
		List<String> authors = names(BOTTOM);
		authors.sort(null);
		assertEquals(Arrays.asList("@alice", "@bob"), authors);
		View bob = row(BOTTOM, "bob");
		assertEquals(Arrays.asList("@t4tdemo looks neat, which one?"), texts(bob));
		// mention rows: their own header background, no unfollow
		assertEquals(R.drawable.gradient3, shadowOf(bob.findViewById(R.id.usrHdrLayout).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, bob.findViewById(R.id.removeFriendLink).getVisibility());

		click(button("Mentions"));
		assertEquals(Arrays.asList("@alice", "@carol", "@bob"), names(BOTTOM));
		// still registered once: a broadcast is handled once
		int shown = ShadowDialog.getShownDialogs().size();
		app.sendBroadcast(new Intent("com.galvilin.t4t.TWITTER_EXCEPTION_ERROR").putExtra("TwitterExceptionStatusCode", 429));
		Host.settle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		bob = row(BOTTOM, "bob");
		assertEquals(server.timelineTexts("bob"), texts(bob));
		assertEquals(View.VISIBLE, bob.findViewById(R.id.removeFriendLink).getVisibility());
	}

	@Test
	public void manualRefreshDownloadsNewTweetsAndReloads() throws Exception {
		open();
		postAs("bob", "Rye bread today");
		// The returned list fills with setupDialog's progress texts; it is cleared before the
		// second refresh so both runs are compared on their own.
		List<String> progress = watch(reader.setupDialog);
		click(button("Refresh"));
		press(BUTTON_POSITIVE);
		assertEquals("@bob", names(BOTTOM).get(0));
		assertEquals("Rye bread today", texts(row(BOTTOM, "bob")).get(0));
		assertFalse(reader.setupDialog.isShowing());
		// each phase from 0, and a second refresh the same as the first
		List<String> first = new ArrayList<String>(progress);
		// Each phase counts up from 0 to its total: 0/10, then 0/4 to 4/4, then 0/2 to 2/2.
		assertEquals(Arrays.asList("0/10", "0/4", "1/4", "2/4", "3/4", "4/4", "0/2", "1/2", "2/2"), first);
		progress.clear();
		click(button("Refresh"));
		press(BUTTON_POSITIVE);
		assertEquals(first, progress);
	}

	@Test
	public void deletingOwnTweetRemovesItAndRefreshesTheAccount() throws Exception {
		open();
		click(tweet(row(TOP, "t4tdemo"), 0, R.id.deleteLink));
		press(BUTTON_POSITIVE);
		assertEquals(0, server.timelineTexts("t4tdemo").size());
		// Deleting starts a service with LOGINS_ONLY set; the top row only empties after
		// Host.runServices runs it.
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("LOGINS_ONLY", false));
		Host.runServices(app);
		assertEquals(0, texts(row(TOP, "t4tdemo")).size());
	}

	@Test
	public void retweetingPostsTheRetweetAndShowsItOnTop() throws Exception {
		open();
		click(tweet(row(BOTTOM, "alice"), 0, R.id.retweetIcon));
		press(BUTTON_POSITIVE);
		// The retweet reaches the server as "RT @alice: " plus alice's newest tweet at once, but
		// it shows in the top row only after the started service runs.
		String retweet = "RT @alice: " + server.timelineTexts("alice").get(0);
		assertEquals(retweet, server.timelineTexts("t4tdemo").get(0));
		Host.runServices(app);
		assertEquals(retweet, texts(row(TOP, "t4tdemo")).get(0));
	}

	@Test
	public void removingAFollowedUserDropsTheirRow() throws Exception {
		open();
		click(row(BOTTOM, "carol").findViewById(R.id.removeFriendLink));
		press(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("@alice", "@bob"), names(BOTTOM));
		ArrayList<String> follows = new ArrayList<String>();
		// Loads the followed users' names into the list, so carol's absence shows the unfollow
		// also reached the database.
		new UserDatabase(app).loadUserNamesWithoutToken(follows);
		assertFalse(follows.contains("carol"));
	}

	/** Opens the conversation of alice's reply to carol. */
	private ConversationDialog conversation() {
		// Clicks the conversation icon on alice's third tweet, the reply to carol, and takes the
		// latest dialog shown, which must be the ConversationDialog.
		click(tweet(row(BOTTOM, "alice"), 2, R.id.conversationIcon));
		return (ConversationDialog) ShadowDialog.getLatestDialog();
	}

	private static ConversationDialog pick(ConversationDialog dialog, int position) {
		ListView list = dialog.conversationList;
		// Simulates an item click with id 0 and returns the same dialog so the call can chain
		// straight to a button.
		list.performItemClick(list.getChildAt(position), position, 0);
		return dialog;
	}

	@Test
	public void conversationListsTheReplyChainAndItsRowsCanBeRetweetedOrAnswered() throws Exception {
		open();
		ConversationDialog dialog = conversation();
		assertTrue(dialog.isShowing());
		// nothing to answer or retweet until a row is picked
		assertFalse(dialog.replyButton.isEnabled() || dialog.retweetButton.isEnabled());
		ListView list = dialog.conversationList;
		List<String> carol = server.timelineTexts("carol");
		// carol's question, alice's reply, carol's answer found by search
		assertEquals(Arrays.asList(carol.get(3), server.timelineTexts("alice").get(2), carol.get(2)),
				Arrays.asList(text(list.getChildAt(0), R.id.detail), text(list.getChildAt(1), R.id.detail),
						text(list.getChildAt(2), R.id.detail)));
		click(pick(dialog, 0).retweetButton);
		assertEquals("RT @carol: " + carol.get(3), server.timelineTexts("t4tdemo").get(0));

		// A fresh dialog is opened for the reply; picking row 2 and replying moves to compose with
		// carol's answer shown as the related tweet.
		click(pick(conversation(), 2).replyButton);
		assertEquals("compose", host().getCurrentTabTag());
		assertEquals(carol.get(2), text(tab("compose"), R.id.relatedTweets));
	}

	@Test
	public void avatarUploadRejectsPicturesOver700KbAndUploadsOthers() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		click(row(TOP, "t4tdemo").findViewById(R.id.icon));
		press(BUTTON_POSITIVE);
		Intent picker = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "tempPhoto.jpg");
		Intent picked = new Intent().setData(Uri.fromFile(photo));

		// 701 * 1024 = 717824 zero bytes, just over the limit, so the upload must be refused with
		// the too-large message.
		Files.write(photo.toPath(), new byte[701 * 1024]); // 701 KB
		shadowOf(reader).receiveResult(picker, Activity.RESULT_OK, picked);
		Host.settle();
		assertEquals(app.getString(R.string.reader_avatar_too_large), message(dialog()));

		// an image padded to one byte short of 701 KB, which still counts as 700 KB
		byte[] image = Arrays.copyOf(server.image("bob"), 701 * 1024 - 1);
		Files.write(photo.toPath(), image);
		shadowOf(reader).receiveResult(picker, Activity.RESULT_OK, picked);
		Host.settle();
		assertArrayEquals(image, server.image("t4tdemo"));
		assertArrayEquals(image, Files.readAllBytes(new File(IconFiles.getIconPath(AvatarSize.BIGGER, "t4tdemo")).toPath()));
	}

	/**
	 * One posted tweet carries a mention, a URL and a hashtag. The mention opens the add-or-search
	 * menu, the URL the web tab, and the hashtag the search tab with its results.
	 */
	@Test
	public void tweetLinksOpenTheWebTabTheUserMenuOrTheSearchTab() throws Exception {
		String url = "http://alice.example.com/walk";
		postAs("alice", "@dave see " + url + " #walks");
		open();
		clickLink(tweet(row(BOTTOM, "alice"), 0, R.id.detail), "@dave");
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.reader_add_or_search_user)),
				Arrays.asList(shadowOf(dialog()).getItems()));
		dialog().dismiss();

		clickLink(tweet(row(BOTTOM, "alice"), 0, R.id.detail), url);
		assertEquals("webview", host().getCurrentTabTag());
		assertEquals(url, shadowOf(T4TApplication.webView).getLastLoadedUrl());

		show("reader");
		clickLink(tweet(row(BOTTOM, "alice"), 0, R.id.detail), "#walks");
		assertEquals("search", host().getCurrentTabTag());
		assertEquals("#walks", text(tab("search"), R.id.searchText));
		assertTrue(text(tab("search"), R.id.searchResults).startsWith("@alice - @dave see"));
	}

	/** Opens the user menu of a @name link in the user's newest tweet and picks an item. */
	private void userMenu(String user, String link, int item) {
		clickLink(tweet(row(BOTTOM, user), 0, R.id.detail), link);
		shadowOf(dialog()).clickOnItem(item);
		Host.settle();
	}

	@Test
	public void userMenuFollowsSearchesAndShowsTheProfile() throws Exception {
		postAs("alice", "@dave welcome!");
		postAs("carol", "Thanks @alice");
		open();
		userMenu("alice", "@dave", 0);
		ArrayList<String> follows = new ArrayList<String>();
		new UserDatabase(app).loadUserNamesWithoutToken(follows);
		assertTrue(follows.contains("dave"));
		// Following starts a service with UNCACHED_USERS_ONLY set; only after it runs does dave's
		// row appear with dave's full timeline.
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("UNCACHED_USERS_ONLY", false));
		Host.runServices(app);
		assertEquals(server.timelineTexts("dave"), texts(row(BOTTOM, "dave")));

		userMenu("alice", "@dave", 1);
		assertEquals("search", host().getCurrentTabTag());
		assertEquals("@dave", text(tab("search"), R.id.searchText));

		show("reader");
		userMenu("carol", "@alice", 2);
		ProfileDialog profile = reader.profileDialog;
		assertTrue(profile.isShowing());
		assertEquals("Alice Liddell", profile.fullName.getText().toString());
		// The counts are read in the order tweets, following, followers.
		assertEquals(Arrays.asList("5", "3", "3"), Arrays.asList(profile.tweetCount.getText().toString(),
				profile.followingCount.getText().toString(), profile.followersCount.getText().toString()));
		clickLink(profile.website, "http://alice.example.com");
		assertEquals("http://alice.example.com", shadowOf(T4TApplication.webView).getLastLoadedUrl());
	}

	/** Fires the update alarm set for every 15 minutes and runs the service it starts. */
	private void alarm() throws Exception {
		// commit writes the interval synchronously, so it is stored before scheduleUpdates runs;
		// the first scheduled alarm's PendingIntent is then sent by hand.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updateFreq", "900000").commit();
		app.scheduleUpdates();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Host.runServices(app);
	}

	@Test
	public void updateServiceReloadsTheReaderOrShowsItsError() throws Exception {
		open();
		postAs("carol", "Rain again");
		alarm();
		assertEquals("@carol", names(BOTTOM).get(0));
		assertEquals("Rain again", texts(row(BOTTOM, "carol")).get(0));

		// The next users/show request fails with 429, so the second alarm must show the rate-limit
		// string with " [429]" appended.
		server.failNext("users/show", 429);
		alarm();
		assertEquals(app.getString(R.string.error_rate_limit) + " [429]", message(dialog()));
	}

	@Test
	public void soundsPlayTheThemesSoundAtTheSetVolumeForScrollSendAndDelete() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("soundsEnabled", true)
				.putString("soundTheme", "soft").putInt("soundVolume", 40).commit();
		app.applySoundSettings();
		AssetSoundPool pool = AssetSoundPool.last;
		// Marks the scroll sound as loaded before the reader opens, so playing it is not skipped
		// as unloaded.
		pool.notifyPathLoaded("sounds/soft.0.wav", true);
		open();
		AbsListView list = reader.findViewById(BOTTOM);
		// A touch scroll followed by a fling must play the scroll sound once, at left volume 0.4
		// for the volume setting of 40.
		reader.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		reader.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(1, pool.getPathPlaybacks("sounds/soft.0.wav").size());
		assertEquals(0.4f, pool.getPathPlaybacks("sounds/soft.0.wav").get(0).leftVolume, 0);

		click(tweet(row(TOP, "t4tdemo"), 0, R.id.deleteLink));
		press(BUTTON_POSITIVE);
		assertTrue(pool.wasPathPlayed("sounds/soft.3.wav"));

		show("compose");
		((TextView) tab("compose").findViewById(R.id.tweetText)).setText("Hi");
		click(tab("compose").findViewById(R.id.okButton));
		assertTrue(pool.wasPathPlayed("sounds/soft.2.wav"));
	}

	@Test
	public void failedReaderActionsCloseTheirProgressAndShowTheApiError() throws Exception {
		postAs("alice", "@nobody hello");
		open();
		// Refresh fails on users/show with 429; its progress dialog must close before the error
		// dialog is read.
		server.failNext("users/show", 429);
		click(button("Refresh"));
		press(BUTTON_POSITIVE);
		assertFalse(reader.setupDialog.isShowing());
		assertEquals(app.getString(R.string.error_rate_limit) + " [429]", message(dialog()));

		userMenu("alice", "@nobody", 0);
		assertFalse(reader.secondaryDialog.isShowing());
		assertEquals(app.getString(R.string.error_not_found) + " [404]", message(dialog()));
		// Following the unknown @nobody fails with 404, and the unauthenticated user count stays
		// at 3, so no user was added for it.
		assertEquals(3, new UserDatabase(app).countUnauthenticatedUsers());
	}

	@Test
	public void offlineTheReaderOnlyShowsTheNoNetworkNotice() throws Exception {
		open();
		// Clearing the active network makes refresh, and then a hashtag link, show only the
		// no-network notice; the link leaves the reader tab current.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String offline = app.getString(R.string.error_no_network);
		click(button("Refresh"));
		assertEquals(offline, message(dialog()));
		dialog().dismiss();
		clickLink(tweet(row(BOTTOM, "alice"), 0, R.id.detail), "#android");
		assertEquals("reader", host().getCurrentTabTag());
		assertEquals(offline, message(dialog()));
	}
}
