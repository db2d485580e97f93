/*
 * Drives LoginActivity and OAuthAccessTokenActivity in Robolectric: activities are built and set
 * up directly, and the intent each one starts is read back with nextActivity rather than followed.
 * Host.settle runs queued work after clicks and page loads, and Host.authorize answers the
 * authorize page, where true denies. Tests that need an account call signIn from the base class,
 * then set the Twitter client to null so that LoginActivity runs without the client signIn left
 * behind.
 */
package com.galvilin.t4t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import t4tstub.Host;

/** The start, signing in a new account, the last user's login and a new user. */
public class SignInTest extends AppTestBase {

	@Test
	public void startWithNoUserLeadsThroughTheNoticesToSignIn() {
		assertNotNull(T4TApplication.soundPlayer);
		// A fresh install has avatar updates off and no update alarm.
		assertFalse(T4TApplication.avatarUpdater.isAvatarUpdateEnabled());
		assertNotNull(IconFiles.getIconPath(AvatarSize.BIGGER, "bob"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Building LoginActivity creates the database file.
		assertTrue(app.getDatabasePath("t4t.db").exists());
		assertEquals(app.getString(R.string.login_preload_msg), message(dialog()));
		// Ok on the preload notice brings up the update reminder, and Ok on that starts the
		// sign-in activity.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.login_update_reminder_msg), message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(OAuthAccessTokenActivity.class.getName(), nextActivity(login).getComponent().getClassName());
	}

	private Activity openSignIn() {
		// Builds the sign-in activity and lets its queued work run, so that the authorize page is
		// loaded before a test reads or answers it.
		Activity oauth = Robolectric.buildActivity(OAuthAccessTokenActivity.class).setup().get();
		Host.settle();
		return oauth;
	}

	@Test
	public void signInStoresTheAccountItsFollowsAndTweetsThenOpensTheTabs() throws Exception {
		Activity oauth = openSignIn();
		assertTrue(shadowOf(Host.webViewOf(oauth)).getLastLoadedUrl().contains("/oauth/authorize?oauth_token="));
		// Records the texts the setup dialog shows, in order.
		List<String> progress = watch(OAuthAccessTokenActivity.setupDialog);
		Host.authorize(oauth, false);
		// the follow list, then each phase from 0: 4 users (the account too), then 2 mentions
		assertEquals(Arrays.asList("0/1", "1/1", "0/4", "1/4", "2/4", "3/4", "4/4", "0/2", "1/2", "2/2"), progress);

		// Once setup finishes, sign-in opens the tabs.
		assertEquals(TabWidgetActivity.class.getName(), nextActivity(oauth).getComponent().getClassName());
		UserDatabase db = new UserDatabase(app);
		assertEquals("t4tdemo", db.getUserName());
		ArrayList<String> follows = new ArrayList<String>();
		db.loadUserNamesWithoutToken(follows);
		// The three token-less rows are the follows the server lists; the account is the row that
		// holds the token.
		assertEquals(3, follows.size());
		assertTrue(follows.containsAll(server.follows()));
		TimelineCache cache = new TimelineCache();
		cache.loadRetweets(app);
		assertEquals(server.timelineTexts("alice").get(0), cache.getTweet("alice", 0).text);
		TimelineCache mentions = new TimelineCache();
		mentions.loadMentions(app);
		// The two mentions are split between alice and bob.
		assertEquals(2, mentions.getTweetCount("alice") + mentions.getTweetCount("bob"));
	}

	@Test
	public void deniedSignInClearsTheTokensAndReturnsToLogin() throws Exception {
		// A token row exists before the denied sign-in and none remains after, so denying clears
		// every token, not only a new one.
		new UserDatabase(app).saveUserToken("old", "1-old", "s");
		Activity oauth = openSignIn();
		Host.authorize(oauth, true);
		assertEquals(0, new UserDatabase(app).countAuthenticatedUsers());
		assertEquals(LoginActivity.class.getName(), nextActivity(oauth).getComponent().getClassName());
	}

	@Test
	public void anApiErrorDuringSignInShowsItsDialog() throws Exception {
		Activity oauth = openSignIn();
		// The access-token request fails with 403, so the dialog's message begins with the 403
		// text and no activity is started.
		server.failNext("oauth/access_token", 403);
		Host.authorize(oauth, false);
		assertTrue(message(dialog()).startsWith(app.getString(R.string.error_rate_limit_403)));
		assertNull(nextActivity(oauth));
	}

	@Test
	public void lastUserLoginStartsTheServiceAndTheTabsAndShowsTheChangelogOnce() throws Exception {
		signIn();
		TwitterHelper.setTwitter(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A stored account makes LoginActivity show the changelog on its first start.
		assertEquals(app.getString(R.string.changelog_dialog_title), shadowOf(dialog()).getTitle());
		// the last user's bigger avatar (73 px at the stand-in) replaces the default picture
		assertEquals(73, ((ImageView) login.findViewById(R.id.avatar)).getDrawable().getIntrinsicWidth());
		Button last = login.findViewById(R.id.btnLoginLastUser);
		assertTrue(last.isEnabled());
		dialog().dismiss();
		last.performClick();
		Host.settle();
		// The last-user button starts T4TService and then the tabs.
		assertEquals(T4TService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(TabWidgetActivity.class.getName(), nextActivity(login).getComponent().getClassName());

		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The latest dialog is still the one dismissed above, so this start showed no new
		// changelog.
		assertFalse(dialog().isShowing());
	}

	@Test
	public void lastUserLoginWithoutAUsableTokenGoesToSignIn() throws Exception {
		signIn();
		TwitterHelper.setTwitter(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Tokens are cleared after the screen is built, so it still offers the last user, but the
		// click finds no usable token and goes to sign-in.
		new UserDatabase(app).clearAuthenticatedUsers();
		login.findViewById(R.id.btnLoginLastUser).performClick();
		Host.settle();
		assertEquals(OAuthAccessTokenActivity.class.getName(), nextActivity(login).getComponent().getClassName());
	}

	@Test
	public void newUserClearsTheSignedInAccountAndStartsSignIn() throws Exception {
		signIn();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// New user clears the stored account at once, before sign-in starts.
		login.findViewById(R.id.btnLoginNewUser).performClick();
		assertEquals(0, new UserDatabase(app).countAuthenticatedUsers());
		Intent next = nextActivity(login);
		assertEquals(OAuthAccessTokenActivity.class.getName(), next.getComponent().getClassName());
	}
}
