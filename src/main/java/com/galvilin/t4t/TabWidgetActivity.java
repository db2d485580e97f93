/*
 * Builds the main screen as a tab host with five tabs (reader, compose, web link, search and
 * settings), each hosting its own activity, and opens on the reader. It listens to its own tab
 * changes so the compose form is cleared whenever that tab is selected.
 */
package com.galvilin.t4t;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class TabWidgetActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	private static final String tag = TabWidgetActivity.class.getSimpleName();
	/**
	 * Assigned in the constructor, so it points at the most recently constructed instance and
	 * stays null until one exists; nothing here clears it.
	 */
	private static TabWidgetActivity instance;

	public TabWidgetActivity() {
		instance = this;
	}

	public static TabWidgetActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tablayout);

		Resources res = getResources();
		TabHost tabHost = getTabHost();

		// Tab for Reader
		Intent readerIntent = new Intent().setClass(this, ReaderActivity.class);

		TabSpec readerSpec = tabHost.newTabSpec("reader");
		readerSpec.setIndicator(getString(R.string.tab_title_reader),
				res.getDrawable(R.drawable.tab_reader));
		readerSpec.setContent(readerIntent);
		tabHost.addTab(readerSpec);

		// Tab for composing a new tweet
		final Intent composeIntent = new Intent().setClass(this, ComposeActivity.class);

		TabSpec newSpec = tabHost.newTabSpec("compose");
		newSpec.setIndicator(getString(R.string.tab_title_newtweet),
				res.getDrawable(R.drawable.tab_compose));
		newSpec.setContent(composeIntent);
		tabHost.addTab(newSpec);

		// Tab for web links
		final Intent webviewIntent = new Intent().setClass(this,
				WebViewActivity.class);
		TabSpec webviewSpec = tabHost.newTabSpec("webview");
		webviewSpec.setIndicator(getString(R.string.tab_title_weblink),
				res.getDrawable(R.drawable.tab_weblink));
		webviewSpec.setContent(webviewIntent);
		tabHost.addTab(webviewSpec);

		// Tab for search option
		final Intent searchIntent = new Intent().setClass(this,
				SearchActivity.class);
		TabSpec searchSpec = tabHost.newTabSpec("search");
		searchSpec.setIndicator(getString(R.string.tab_title_search),
				res.getDrawable(R.drawable.tab_search));
		searchSpec.setContent(searchIntent);
		tabHost.addTab(searchSpec);

		// Tab for settings
		final Intent settingsIntent = new Intent().setClass(this,
				SettingsActivity.class);
		TabSpec settingsSpec = tabHost.newTabSpec("settings");
		settingsSpec.setIndicator(getString(R.string.tab_title_settings),
				res.getDrawable(R.drawable.tab_settings));
		settingsSpec.setContent(settingsIntent);
		tabHost.addTab(settingsSpec);

		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);
	}

	@Override
	public void onTabChanged(String tabId) {
		// If the compose tab is selected, reset its form.
		if (tabId.equals("compose")) {
			// After the switch, the local activity manager's current activity is the compose tab's
			// activity, which is why the cast holds; it can be null if that activity has not been
			// created yet.
			ComposeActivity composeActivity = (ComposeActivity) getLocalActivityManager()
					.getCurrentActivity();
			if (composeActivity != null) {
				composeActivity.resetForm();
			}
		}
	}
}
