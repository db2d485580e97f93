/*
 * Key listener that runs the search activity's search on the text field when Enter is pressed, as
 * the search button does.
 */
package com.galvilin.t4t;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {							
						
	final SearchActivity activity;

	EnterKeyListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter searches, so one press searches once. Returning true
		// stops further handling of that event, while other keys pass through.
		boolean consumed = false;
		//If the keyevent is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		keyCode == KeyEvent.KEYCODE_ENTER) {
			activity.searchButtonOnClick(activity.searchText);

			consumed = true;
		}

		return consumed;
	}
}
