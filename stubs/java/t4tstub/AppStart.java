package t4tstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvilin.t4t.LoginActivity;
import com.galvilin.t4t.OAuthAccessTokenActivity;
import com.galvilin.t4t.R;
import com.galvilin.t4t.TabWidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): runs the app in its host, Robolectric, against the stand-in server. The host
 * creates T4TApplication and the launcher LoginActivity; this class does the host's part that no
 * browser does here, opens the activities the app starts and prints what the reader shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1500dp", shadows = { HostShadows.PassTabActivity.class,
		HostShadows.PassTabHost.class, HostShadows.PassTabSpec.class, HostShadows.NoSdkSandbox.class })
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		server.pointTwitter4jHere();
		try {
			Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			Host.settle();
			// the preload notice, then the reminder: the user answers Ok to both
			for (int i = 0; i < 2; i++) {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("Dialog: " + shadowOf(dialog).getMessage());
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Host.settle();
			}
			Intent intent = shadowOf(login).getNextStartedActivity();
			Activity oauth = Robolectric.buildActivity(OAuthAccessTokenActivity.class, intent).setup().get();
			Host.settle();
			System.out.println("Signing in at " + shadowOf(Host.webViewOf(oauth)).getLastLoadedUrl());
			Host.authorize(oauth, false);
			intent = shadowOf(oauth).getNextStartedActivity();
			ActivityController<TabWidgetActivity> tabs = Robolectric.buildActivity(TabWidgetActivity.class, intent);
			tabs.create().start().postCreate(null).resume();
			Host.settle();
			tabs.visible();
			Host.settle();
			Activity reader = tabs.get().getLocalActivityManager().getActivity("reader");
			System.out.println("Signed in; the reader shows:");
			print((ListView) reader.findViewById(R.id.listViewTop));
			print((ListView) reader.findViewById(R.id.listViewBottom));
		} finally {
			server.stop();
		}
	}

	private static void print(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.toptext)).getText());
			ViewGroup tweets = row.findViewById(R.id.hlistview);
			for (int j = 0; j < tweets.getChildCount(); j++) {
				View tweet = tweets.getChildAt(j);
				System.out.println("    " + ((TextView) tweet.findViewById(R.id.detail)).getText() + "  ("
						+ ((TextView) tweet.findViewById(R.id.timestamp)).getText() + ")");
			}
		}
	}
}
