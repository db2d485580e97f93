/*
 * Child views of one user row, which UserHeaderAdapter stores as the row's tag. The list's adapter
 * is that row's TweetListAdapter.
 */
package com.galvilin.t4t;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvilin.t4t.hlistview.HorizontalListView;

class UserHeaderViewHolder {
	HorizontalListView list;
	ImageView icon;
	TextView topText;
	ImageView removeFriendLink;
	ImageView sendWithMentionLink;
	LinearLayout headerLayout;
	final UserHeaderAdapter adapter;

	UserHeaderViewHolder(UserHeaderAdapter adapter) {
		this.adapter = adapter;
	}
}
