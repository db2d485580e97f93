/*
 * Caches the views of one user header row: its icon, top text and the horizontal list showing that
 * user's timeline.
 */
package com.galvilin.t4t;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvilin.t4t.hlistview.HorizontalListView;

class UserHeaderHolder {
	HorizontalListView timelineList;
	
	ImageView icon;
	
	TextView topText;
	
	final LoginUserHeaderAdapter adapter;

	UserHeaderHolder(LoginUserHeaderAdapter adapter) {
		this.adapter = adapter;
	}
}
