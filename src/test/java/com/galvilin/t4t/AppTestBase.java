/*
 * Base for the app's Robolectric tests. Before each test it starts a StandInServer, points
 * twitter4j at it, and clears the static fields that would otherwise carry a client, a reader
 * mode, a login state or a WebView into the next test; afterward the server stops and the per-task
 * hook is cleared. Helpers sign the seed account in, open the tab screen and wait with
 * Host.settle, and read or press the latest alert dialog.
 */
package com.galvilin.t4t;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import t4tstub.Host;
import t4tstub.HostShadows;
import t4tstub.StandInServer;

/**
 * Runs each test against a fresh stand-in server, with the host's real TabActivity, and resets
 * the app's static state that outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1500dp", shadows = { HostShadows.PassTabActivity.class,
		HostShadows.PassTabHost.class, HostShadows.PassTabSpec.class, HostShadows.NoSdkSandbox.class })
public abstract class AppTestBase {
	StandInServer server;
	T4TApplication app;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		server.pointTwitter4jHere();
		app = (T4TApplication) RuntimeEnvironment.getApplication();
		// Clears the shared client so that no token from an earlier test is reused.
		TwitterHelper.setTwitter(null);
		ReaderActivity.mode = TimelineType.TIMELINE;
		OAuthAccessTokenActivity.loginAttempts = 0;
		OAuthAccessTokenActivity.authFinished = false;
		T4TApplication.webView = null;
	}

	@After
	public void stopServer() {
		server.stop();
		Host.afterEachTask = null;
	}

	/** From now on, what the progress dialog shows ("progress/max") each time that changes. */
	static List<String> watch(ProgressDialog dialog) {
		List<String> shown = new ArrayList<String>();
		// Host.afterEachTask is one shared hook, so only the dialog watched last is recorded until
		// stopServer clears it.
		Host.afterEachTask = () -> {
			String now = dialog.getProgress() + "/" + dialog.getMax();
			// A state equal to the last recorded one is skipped, as is any state while the dialog
			// is hidden. Example: 0/3, 1/3, 1/3 records only 0/3 and 1/3.
			if (dialog.isShowing() && (shown.isEmpty() || !now.equals(shown.get(shown.size() - 1)))) shown.add(now);
		};
		return shown;
	}

	/** The seed account signed in, its follow list imported and fetched, as AccessTokenTask does. */
	void signIn() throws Exception {
		new UserDatabase(app).saveUserToken("t4tdemo", "101-t4tdemo", "secret-t4tdemo");
		TwitterHelper.verifyLogin(app);
		app.importFriends();
		app.updateUsers(UserFetchFilter.ALL_USERS);
	}

	/** Opens the tabs as the host does after sign-in and waits for the reader's load. */
	ActivityController<TabWidgetActivity> openTabs() {
		ActivityController<TabWidgetActivity> tabs = Robolectric.buildActivity(TabWidgetActivity.class);
		// Runs the activity lifecycle in order (create, start, post-create, resume) and settles
		// before making it visible, then settles again so the reader's load finishes.
		tabs.create().start().postCreate(null).resume();
		Host.settle();
		tabs.visible();
		Host.settle();
		return tabs;
	}

	ReaderActivity reader(ActivityController<TabWidgetActivity> tabs) {
		// The reader tab's activity is looked up by its tab tag.
		return (ReaderActivity) tabs.get().getLocalActivityManager().getActivity("reader");
	}

	static AlertDialog dialog() {
		// null when no alert dialog has been shown in this test, which the empty-send test relies
		// on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses a button of the latest alert dialog and waits for what it started. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		Host.settle();
	}

	static Intent nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
