/*
 * End-to-end checks against the server each test starts. Replying and mentioning from the reader
 * open the compose tab with the name filled in. Compose counts characters and posts with a photo
 * and a location. The web tab loads only http and https pages. Search and trends fill results with
 * links. The settings screen saves and applies each preference, and the follow list dialog adds,
 * deletes, validates and saves names. Each test drives the real views by clicks, keys or touches,
 * then waits with Host.settle before reading the screen or the server.
 */
package com.galvilin.t4t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvilin.t4t.hlistview.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import t4tstub.Host;
import twitter4j.Status;

/**
 * Reply and send with mention, compose, the web tab, search, trends, settings and the follow
 * list.
 */
public class ComposeSearchSettingsTest extends AppTestBase {
	private static final String BOB_BAKING = "@bob - New blog post on sourdough baking #baking\n\n";
	private static final String ALICE_WALK = "@alice - Morning walk by the river. #photography\n\n";

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view whose text contains this label (a button here). */
	private static View labelled(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the label, ignoring case; found.get(0) throws when
		// nothing matches.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		// Reads the adapter's items, not the shown rows, so rows off screen count too; the items
		// must be Strings.
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
		return items;
	}

	private static void tapRow(ListView list, int position) {
		// Settles first so the list has laid out its rows; getChildAt(position) finds the row only
		// while every row up to it is on screen.
		Host.settle();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** The reader's bottom-list row of that user. */
	private static View row(ReaderActivity reader, String name) {
		ListView list = reader.findViewById(R.id.listViewBottom);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows are matched by the "@name" heading that LoginUserHeaderAdapter writes.
			if (((TextView) row.findViewById(R.id.toptext)).getText().toString().equals("@" + name)) return row;
		}
		throw new AssertionError("no row for " + name);
	}

	private static ComposeActivity compose(ActivityController<TabWidgetActivity> tabs) {
		// Fails unless the compose tab is the current one.
		assertEquals("compose", tabs.get().getTabHost().getCurrentTabTag());
		return (ComposeActivity) tabs.get().getLocalActivityManager().getActivity("compose");
	}

	private static void send(ComposeActivity compose, String text) {
		((EditText) compose.findViewById(R.id.tweetText)).setText(text);
		compose.findViewById(R.id.okButton).performClick();
		// Settling lets the post finish and its sent dialog appear before the caller checks.
		Host.settle();
	}

	private static Status lastPost() throws Exception {
		// The timeline is newest first, so index 0 is the post just made.
		return TwitterHelper.getTwitter().getUserTimeline("t4tdemo").get(0);
	}

	private static int imageOf(Activity a, int id) {
		// The drawable resource the icon was made from, so the on and gray icon states can be
		// compared.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void replyToAFollowedUsersTweetPostsAThreadedReply() throws Exception {
		signIn();
		ActivityController<TabWidgetActivity> tabs = openTabs();
		HorizontalListView tweets = row(reader(tabs), "alice").findViewById(R.id.hlistview);
		// Child 0 of the row's list is the user's newest tweet, the one timelineTexts(...).get(0)
		// returns below.
		tweets.getChildAt(0).findViewById(R.id.replyIcon).performClick();
		Host.settle();
		ComposeActivity compose = compose(tabs);
		assertEquals(app.getString(R.string.reply_instructions), text(compose, R.id.composeInstructions));
		// 140 less "@alice ", before any keystroke
		assertEquals("133", text(compose, R.id.charCounter));
		assertEquals(server.timelineTexts("alice").get(0), text(compose, R.id.relatedTweets));

		send(compose, "Enjoy it!");
		assertEquals(app.getString(R.string.compose_tweet_sent), message(dialog()));
		// The reply is posted with the mention put in front of the typed text.
		assertEquals("@alice Enjoy it!", server.timelineTexts("t4tdemo").get(0));
		long aliceLatest = TwitterHelper.getTwitter().getUserTimeline("alice").get(0).getId();
		// The post is threaded to the newest tweet of the user replied to.
		assertEquals(aliceLatest, lastPost().getInReplyToStatusId());
	}

	@Test
	public void sendWithMentionPostsTheNameBeforeTheText() throws Exception {
		signIn();
		ActivityController<TabWidgetActivity> tabs = openTabs();
		row(reader(tabs), "bob").findViewById(R.id.sendWithMentionLink).performClick();
		Host.settle();
		ComposeActivity compose = compose(tabs);
		assertEquals("135", text(compose, R.id.charCounter));
		((EditText) compose.findViewById(R.id.tweetText)).setText("hello");
		// 140 less "@bob " and the 5 typed
		assertEquals("130", text(compose, R.id.charCounter));
		send(compose, "hello");
		assertEquals("@bob hello", server.timelineTexts("t4tdemo").get(0));

		// a mention left for another tab: the compose tab opens again on an empty form
		row(reader(tabs), "bob").findViewById(R.id.sendWithMentionLink).performClick();
		Host.settle();
		tabs.get().getTabHost().setCurrentTabByTag("reader");
		tabs.get().getTabHost().setCurrentTabByTag("compose");
		assertEquals("140", text(compose, R.id.charCounter));
	}

	@Test
	public void composeCountsDownAndSendsWithTheSentDialogAndARefresh() throws Exception {
		signIn();
		ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
		EditText box = compose.findViewById(R.id.tweetText);
		View ok = compose.findViewById(R.id.okButton);
		assertEquals("140", text(compose, R.id.charCounter));
		// 141 characters is one over, so the counter shows -1 and OK turns off.
		box.setText("x".repeat(141));
		assertEquals("-1", text(compose, R.id.charCounter));
		assertFalse(ok.isEnabled());

		send(compose, "Hello from the compose tab");
		// Sending a valid text enabled OK again.
		assertTrue(ok.isEnabled());
		assertEquals(app.getString(R.string.compose_tweet_sent), message(dialog()));
		assertEquals("Hello from the compose tab", server.timelineTexts("t4tdemo").get(0));
		// the refresh starts 2.5 s later, without holding up the screen
		assertNull(shadowOf(app).peekNextStartedService());
		// Advances the main looper by 2.5 s, the delay before the refresh service starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("LOGINS_ONLY", false));
		assertEquals("", box.getText().toString());
	}

	@Test
	public void aPickedPhotoAndTheLatestLocationGoWithThePost() throws Exception {
		signIn();
		ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
		compose.findViewById(R.id.gpsIcon).performClick();
		// With no fix yet, the GPS tap reports that there is no location.
		assertEquals(app.getString(R.string.compose_gps_no_loc), message(dialog()));
		LocationManager locations = (LocationManager) compose.getSystemService(Context.LOCATION_SERVICE);
		Location before = new Location(LocationManager.GPS_PROVIDER);
		before.setLatitude(38.70);
		before.setLongitude(-9.10);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Enabling GPS and giving a last known fix makes the next tap succeed and turns the icon
		// on.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, before);
		compose.findViewById(R.id.gpsIcon).performClick();
		assertEquals(app.getString(R.string.compose_gps_ok), message(dialog()));
		assertEquals(R.drawable.ic_gps, imageOf(compose, R.id.gpsIcon));
		// a newer fix after the tap
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(38.72);
		here.setLongitude(-9.14);
		shadowOf(locations).simulateLocation(here);
		// The post carries this newer fix, not the one from the tap, as the final asserts show.
		Host.settle();

		compose.findViewById(R.id.cameraIcon).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
		// Compose picks photos with request code 123, unlike the reader's avatar picker with 1234.
		assertEquals(123, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		// a picture from a provider that is no media store: no path, so no attachment
		Uri docs = Uri.parse("content://docs.example/document/3");
		// getColumnIndex returning -1 means the DATA column is absent, so no file path can be
		// read.
		shadowOf(compose.getContentResolver()).setCursor(docs, new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return -1;
			}
		});
		// The second URI has no cursor set at all, and it too leaves the camera icon gray and
		// photoPath null.
		for (Uri other : new Uri[] { docs, Uri.parse("content://nobody.example/3") }) {
			shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(other));
			assertEquals(R.drawable.ic_camera_gray, imageOf(compose, R.id.cameraIcon));
			assertNull(compose.photoPath);
		}
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		// The picked file holds a real image, the avatar bytes the server serves.
		Files.write(photo.toPath(), server.image("alice"));
		Uri uri = Uri.parse("content://gallery.example/photos/7");
		// This cursor answers the DATA column at index 0 with the temp file's path, as a media
		// store would.
		shadowOf(compose.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				assertEquals(MediaStore.Images.Media.DATA, column);
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return photo.getPath();
			}
		});
		shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// A readable path turns the camera icon on and is kept as photoPath.
		assertEquals(R.drawable.ic_camera, imageOf(compose, R.id.cameraIcon));
		assertEquals(photo.getPath(), compose.photoPath);

		send(compose, "Lisbon tonight");
		assertEquals(app.getString(R.string.compose_tweet_sent), message(dialog()));
		Status post = lastPost();
		assertEquals("Lisbon tonight", post.getText());
		// Latitude and longitude match the newer fix to within 1e-6.
		assertEquals(38.72, post.getGeoLocation().getLatitude(), 1e-6);
		assertEquals(-9.14, post.getGeoLocation().getLongitude(), 1e-6);
	}

	@Test
	public void anApiErrorShowsItsDialogAndEmptyTextSendsNothing() throws Exception {
		signIn();
		ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
		int posts = server.timelineTexts("t4tdemo").size();
		// An empty text posts nothing and shows no dialog.
		send(compose, "");
		assertNull(dialog());
		// The next status update answers 429, and the dialog shows the rate-limit message with the
		// code in brackets.
		server.failNext("statuses/update", 429);
		send(compose, "Too many?");
		assertEquals(app.getString(R.string.error_rate_limit) + " [429]", message(dialog()));
		// The failed send added nothing to the timeline.
		assertEquals(posts, server.timelineTexts("t4tdemo").size());
	}

	@Test
	public void webTabShowsTheInstructionsAndLoadsOnlyHttpUrlsItIsSent() {
		ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class).setup();
		// Before any URL arrives, the WebView shows the instructions as loaded data.
		assertEquals(app.getString(R.string.webview_instructions), shadowOf(T4TApplication.webView).getLastLoadData().data);
		String page = "https://alice.example.com/walks";
		// Only the https page loads; the ftp and javascript URLs sent after it are ignored, so the
		// last loaded URL stays the page.
		for (String url : new String[] { page, "ftp://files.example.com/a", "javascript:alert(1)" }) {
			app.sendBroadcast(new Intent("com.galvilin.t4t.WEBVIEW").putExtra("urlString", url));
			Host.settle();
		}
		assertEquals(page, shadowOf(T4TApplication.webView).getLastLoadedUrl());

		// left with the back key and opened again: the same WebView shows in the new screen, which
		// now serves its pages
		first.pause().stop().destroy();
		WebViewActivity again = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		// The static WebView is moved into the new screen's content view.
		assertSame(again.mainContent, T4TApplication.webView.getParent());
		shadowOf(T4TApplication.webView).getWebViewClient().onPageStarted(T4TApplication.webView, page, null);
		// Page loads now show the new screen's progress dialog.
		assertTrue(again.progressDialog.isShowing());
	}

	@Test
	public void searchShowsResultsWhoseLinksOpenTheUserMenuOrSearchTheTag() throws Exception {
		signIn();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.searchText.setText("sourdough");
		// An Enter key in the box starts the search, as the button does.
		search.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.settle();
		assertEquals(BOB_BAKING, search.resultsView.getText().toString());
		// Tapping a name link opens the user menu dialog with its add or search choices.
		link(search.resultsView, "@bob").onClick(search.resultsView);
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.reader_add_or_search_user)),
				Arrays.asList(shadowOf(dialog()).getItems()));
		dialog().dismiss();

		search.searchText.setText("walk");
		labelled(search, "Search").performClick();
		Host.settle();
		assertEquals(ALICE_WALK, search.resultsView.getText().toString());
		// Tapping a tag link puts the tag in the box and searches for it.
		link(search.resultsView, "#photography").onClick(search.resultsView);
		Host.settle();
		assertEquals("#photography", search.searchText.getText().toString());
		// Both tweets with the tag are listed in one text, each with its trailing blank line.
		assertEquals("@carol - Sunset over the bay #photography\n\n" + ALICE_WALK, search.resultsView.getText().toString());
	}

	private static ClickableSpan link(TextView view, String link) {
		Spanned text = (Spanned) view.getText();
		// Finds the span whose covered text equals the link exactly; when none does, an
		// AssertionError is thrown.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) return span;
		}
		throw new AssertionError("no link " + link);
	}

	@Test
	public void aSearchExtraOrBroadcastStartsASearchAndAnEmptyBoxDoesNothing() throws Exception {
		signIn();
		Intent start = new Intent(app, SearchActivity.class).putExtra("searchString", "sourdough");
		// A searchString extra in the starting intent runs that search at once.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
		Host.settle();
		assertEquals(BOB_BAKING, search.resultsView.getText().toString());
		// A SEARCH broadcast with a searchString replaces the results.
		app.sendBroadcast(new Intent("com.galvilin.t4t.SEARCH").putExtra("searchString", "walk"));
		Host.settle();
		assertEquals(ALICE_WALK, search.resultsView.getText().toString());

		search.searchText.setText("");
		AlertDialog before = dialog();
		labelled(search, "Search").performClick();
		Host.settle();
		// An empty box shows no new dialog and leaves the results as they were.
		assertSame(before, dialog());
		assertEquals(ALICE_WALK, search.resultsView.getText().toString());
	}

	@Test
	public void trendsListTheMostUsedTagsAndTappingOneSearchesIt() throws Exception {
		signIn();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		labelled(search, "Trends").performClick();
		Host.settle();
		Dialog trends = ShadowDialog.getLatestDialog();
		ListView topics = trends.findViewById(R.id.trendingTopicsListView);
		// The tags come in this order, most used first.
		assertEquals(Arrays.asList("#android", "#photography", "#baking"), items(topics));
		// Row 2 is the third tag; tapping it closes the dialog and searches for that tag.
		tapRow(topics, 2);
		Host.settle();
		assertFalse(trends.isShowing());
		assertEquals("#baking", search.searchText.getText().toString());
		assertEquals(BOB_BAKING, search.resultsView.getText().toString());
	}

	/** Taps a preference row; a list preference's choice is then picked in its dialog. */
	private static void choose(SettingsActivity settings, int row, int choice) {
		tapRow(settings.getListView(), row);
		// A choice of -1 means the row toggles on its own and no dialog opens.
		if (choice >= 0) tapRow(dialog().getListView(), choice);
		Host.settle();
	}

	@Test
	public void settingsShowTheirValuesAndApplyThem() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Preference frequency = settings.findPreference("updateFreq");
		// Each summary shows the title with the current value in brackets.
		assertEquals("Update frequency [Never]", frequency.getSummary().toString());
		choose(settings, 0, 1);
		assertEquals("Update frequency [15 minutes]", frequency.getSummary().toString());
		// 15 minutes is 15 × 60 × 1000 = 900000 ms, the alarm's repeat interval.
		assertEquals(900000, alarms.peekNextScheduledAlarm().getIntervalMs());
		choose(settings, 0, 0);
		// Choosing Never cancels the alarm.
		assertNull(alarms.peekNextScheduledAlarm());

		choose(settings, 1, -1);
		// Row 1 is a checkbox, so each tap flips sound on or off.
		assertTrue(T4TApplication.soundPlayer.isSoundEnabled());
		choose(settings, 1, -1);
		assertFalse(T4TApplication.soundPlayer.isSoundEnabled());

		Preference theme = settings.findPreference("soundTheme");
		assertEquals("Sound theme [Classic]", theme.getSummary().toString());
		choose(settings, 2, 1);
		assertEquals("Sound theme [Soft]", theme.getSummary().toString());

		Preference volume = settings.findPreference("soundVolume");
		assertEquals("Volume [90]", volume.getSummary().toString());
		SeekBar bar = settings.getListView().getChildAt(3).findViewById(android.R.id.progress);
		// x sits 40% along the bar's track between its paddings, so letting go there sets 40 out
		// of 100.
		float x = bar.getPaddingLeft() + 0.4f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		// Only the release saves, through onStopTrackingTouch, and the summary follows the saved
		// value.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
		assertEquals(40, T4TApplication.getSoundVolume());
		assertEquals("Volume [40]", volume.getSummary().toString());

		choose(settings, 4, -1);
		// Tapping row 4 turns avatar updates on.
		assertTrue(T4TApplication.avatarUpdater.isAvatarUpdateEnabled());
	}

	@Test
	public void helpFaqAndAboutOpenTheirPagesInTheWebTab() throws Exception {
		signIn();
		ActivityController<TabWidgetActivity> tabs = openTabs();
		TabHost host = tabs.get().getTabHost();
		// Each settings button loads its page in the web tab and switches to that tab.
		String[][] pages = { { "Help", "help.html" }, { "FAQ", "faq.html" }, { "About", "about010303.html" } };
		for (String[] page : pages) {
			host.setCurrentTabByTag("settings");
			labelled(tabs.get().getLocalActivityManager().getActivity("settings"), page[0]).performClick();
			Host.settle();
			assertEquals("webview", host.getCurrentTabTag());
			assertEquals("http://app-site.example/en/" + page[1], shadowOf(T4TApplication.webView).getLastLoadedUrl());
		}
	}

	@Test
	public void followListAddsDeletesChecksAndSavesNames() throws Exception {
		signIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		labelled(settings, "Manage follow list").performClick();
		Dialog follow = ShadowDialog.getLatestDialog();
		ListView list = follow.findViewById(R.id.friendListView);
		// The dialog opens listing the saved follow names.
		assertEquals(Arrays.asList("bob", "carol", "alice"), items(list));
		EditText name = follow.findViewById(R.id.userNameToAdd);
		name.setText("no one!");
		// The name box drops a text with characters a user name cannot have, so it stays empty.
		assertEquals("", name.getText().toString());
		for (String add : new String[] { "nobody_9", "dave" }) {
			name.setText(add);
			// Both names are added to the end of the list; neither is checked with the server at
			// this point.
			follow.findViewById(R.id.btnAdd).performClick();
		}
		tapRow(list, 0);
		// Deleting row 0 removes the first name, and the added names stay at the end.
		follow.findViewById(R.id.btnDelete).performClick();
		assertEquals(Arrays.asList("carol", "alice", "nobody_9", "dave"), items(list));

		follow.findViewById(R.id.btnSaveFriendList).performClick();
		Host.settle();
		// Saving lists each name the server does not know, one per line after the message.
		assertEquals(app.getString(R.string.settings_invalid_usernames) + "nobody_9\n", message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		// Row 2 is now the unknown name, which is deleted before saving again.
		tapRow(list, 2);
		follow.findViewById(R.id.btnDelete).performClick();
		follow.findViewById(R.id.btnSaveFriendList).performClick();
		Host.settle();
		assertEquals(app.getString(R.string.settings_after_userlist_saved), message(dialog()));
		ArrayList<String> saved = new ArrayList<String>();
		new UserDatabase(app).loadUserNamesWithoutToken(saved);
		Collections.sort(saved);
		// The stored names are compared sorted, since their order is not asserted.
		assertEquals(Arrays.asList("alice", "carol", "dave"), saved);
		// A successful save starts the service for users with no cached tweets.
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("UNCACHED_USERS_ONLY", false));

		labelled(settings, "Manage follow list").performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		List<String> shown = items((ListView) again.findViewById(R.id.friendListView));
		Collections.sort(shown);
		// Reopening shows the saved names, again compared sorted.
		assertEquals(saved, shown);
		again.findViewById(R.id.btnCancel).performClick();
		// Cancel closes the dialog.
		assertFalse(again.isShowing());
	}
}
