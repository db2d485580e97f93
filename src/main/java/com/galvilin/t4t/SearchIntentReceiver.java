/*
 * Receives search broadcasts, copies their searchString extra into the search activity's text
 * field and runs a search on it.
 */
package com.galvilin.t4t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Check for broadcasted intents
class SearchIntentReceiver extends BroadcastReceiver {
	final SearchActivity activity;

	SearchIntentReceiver(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {					
		String str = intent.getStringExtra("searchString");											
		// Intents without the searchString extra are ignored.
		if (str!=null) {
			activity.searchText.setText(str);
			activity.searchButtonOnClick(activity.searchText);
		}
	}
}
