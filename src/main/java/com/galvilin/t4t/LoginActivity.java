/*
 * Chooses the first step of the login flow from what the user database holds, each time the
 * activity resumes. With no users at all, the first resume shows a preload notice, then a
 * reminder, whose button hands over to OAuthStartClickListener. When an authenticated user exists,
 * the activity enables the last-user button, shows that user's avatar and may show the changelog.
 * Otherwise, the first resume starts OAuthAccessTokenActivity. The firstRun flag makes the
 * one-time branches run only once for each instance.
 */
package com.galvilin.t4t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LoginActivity extends Activity implements android.content.DialogInterface.OnClickListener {

	static final String LOG_TAG =  LoginActivity.class.getSimpleName();
	ProgressDialog progressDialog = null;
	// controls
	private Button lastUserButton;
	private ImageView avatarImage;
	LinearLayout loginLayout;
	
	private AlertDialog updateDialog = null;
	/**
	 * This flag is cleared after the preload dialog or after launching the OAuth activity. Later
	 * resumes then take the quieter branches.
	 */
	private boolean firstRun = true;
	Handler handler = new LoginHandler(this);

/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		lastUserButton = (Button)findViewById(R.id.btnLoginLastUser);
		Button newUserButton = (Button)findViewById(R.id.btnLoginNewUser);
		loginLayout = (LinearLayout)findViewById(R.id.loginLinearLayout);
		avatarImage = (ImageView)findViewById(R.id.avatar);
		// Both listeners get this activity, so the login actions themselves live in those classes.
		lastUserButton.setOnClickListener(new LastUserClickListener(this));
		newUserButton.setOnClickListener(new NewUserClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppNavigator.checkNetwork(this)) {
			// exit if no network
			return;
		}

		// The shared static WebView reference is cleared on every resume that passes the network
		// check.
		T4TApplication.webView = null;

		// This brings back the layout that the first-run branch hid.
		if (!firstRun) {
			loginLayout.setVisibility(View.VISIBLE);
		}
		UserDatabase userDb = new UserDatabase(this);
		if (userDb.countUsers() == 0) {
			if (firstRun) {
				// The login controls stay hidden behind the dialog. The dialog cannot be
				// cancelled, so its Ok button, handled by onClick, is the only way past it.
				loginLayout.setVisibility(View.INVISIBLE);
				// show a dialog to alert the user about the lack of data
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.login_preload_msg)
				.setCancelable(false).setPositiveButton("Ok", this);

				// A reference is kept so that onClick can tell this dialog apart from others.
				updateDialog = builder.create();
				updateDialog.show();
				firstRun = false;
			} else {
				// no users yet, disable login
				lastUserButton.setEnabled(false);
			}
		} else if (userDb.countAuthenticatedUsers() > 0) {
			// an authenticated user exists, allow login as the last user
			lastUserButton.setEnabled(true);
			// The default avatar stays unless the user name, its icon path and the loaded drawable
			// are all non-null.
			String lastUser = userDb.getUserName();
			if (lastUser != null) {
				String bFileName = IconFiles.getIconPath(AvatarSize.BIGGER, lastUser); 
				if ( bFileName != null ) {
					Drawable d = IconFiles.loadDrawable(bFileName);
					if (d != null) {
						avatarImage.setImageDrawable(d);
					}
				}
			}

			showChangelog();
			loginLayout.setVisibility(View.VISIBLE);
		} else {
			lastUserButton.setEnabled(false);
			if (firstRun) {
				// no authenticated user, start the OAuth flow
				startActivity(new Intent().setClass(getApplicationContext(), OAuthAccessTokenActivity.class));
				firstRun = false;
			}
		}
	}

	/**
	 * Shows the latest version's changelog.
	 */
	private void showChangelog() {
		SharedPreferences logPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// get app version from preferences
		int lastVersion = logPrefs.getInt("versionCode", 0);
		int currentVersion = 0;
		// If the lookup fails, currentVersion stays 0, which is never greater than the stored
		// value, so no dialog appears.
		try {
			// get current app version from the manifest
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) { }

		// Example: a stored 5 and a manifest value of 6 show the dialog once and store 6, so the
		// next start skips it.
		if (currentVersion > lastVersion) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.changelog_dialog_title));
			WebView webview = new WebView(getApplicationContext());
			webview.loadData(getString(R.string.changelog_dialog_text), "text/html", "utf-8");
			builder.setView(webview);
			builder.setPositiveButton(getString(android.R.string.ok), new DismissClickListener(this));
			builder.show();

			// update preferences with new app version
			SharedPreferences.Editor editor = logPrefs.edit();
			editor.putInt("versionCode", currentVersion);
			// commit writes synchronously, so the new version is saved before this method returns.
			editor.commit();
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the preload dialog leads to the reminder. Its Ok button passes control to
		// OAuthStartClickListener.
		if (dialog != null && dialog == updateDialog) {
			// show a reminder after the preload message
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.login_update_reminder_msg)
			.setCancelable(false).setPositiveButton("Ok",
					new OAuthStartClickListener(this));
			builder.create().show();
		}
	}
}
