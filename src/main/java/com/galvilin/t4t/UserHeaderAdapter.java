/*
 * Builds one row per user: a header with the name, avatar and action icons above a horizontal list
 * of that user's tweets. The user name for a position is read from activity.getTimelineTweets().
 * Each newly inflated row gets its own TweetListAdapter. A recycled row reuses that adapter and
 * points it at the new user by setting the name on the adapter and as the horizontal list's tag,
 * which TweetListAdapter.getView reads.
 */
package com.galvilin.t4t;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvilin.t4t.hlistview.HorizontalListView;

import java.util.ArrayList;

class UserHeaderAdapter extends ArrayAdapter
{
	final ReaderActivity activity;

	public UserHeaderAdapter(ReaderActivity activity,Context context, int resId, ArrayList list) {
		super(context, resId, list);
		this.activity = activity;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TweetListAdapter tweetAdapter=null;
		if(convertView == null)	{
			LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.userhdr, null);
			UserHeaderViewHolder viewHolder=new UserHeaderViewHolder(this);
			viewHolder.list=(HorizontalListView)convertView.findViewById(R.id.hlistview);
			viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
			viewHolder.topText=(TextView)convertView.findViewById(R.id.toptext);
			viewHolder.removeFriendLink=(ImageView)convertView.findViewById(R.id.removeFriendLink);
			viewHolder.sendWithMentionLink=(ImageView)convertView.findViewById(R.id.sendWithMentionLink);
			// header layout, whose background changes for mentions
			viewHolder.headerLayout=(LinearLayout)convertView.findViewById(R.id.usrHdrLayout);
			// The tweet adapter is created only together with a new row. On recycled rows it is
			// fetched back through list.getAdapter().
			tweetAdapter=new TweetListAdapter(activity);
			viewHolder.list.setAdapter(tweetAdapter);
			convertView.setTag(viewHolder);
		}

		UserHeaderViewHolder viewHolder=(UserHeaderViewHolder)convertView.getTag();
		String userName=(String)activity.getTimelineTweets().get(position);
		// When the name is null, a recycled row keeps showing its previous user.
		if(userName!=null) {
			viewHolder.list.setTag(userName);
			if(tweetAdapter==null)
				tweetAdapter=(TweetListAdapter)viewHolder.list.getAdapter();
			tweetAdapter.setUserName(userName);
			viewHolder.topText.setText("@"+userName);
			TimelineCache store=activity.getTimelineCache();
			viewHolder.icon.setImageDrawable(store.getUserImage(userName));
			if(ReaderActivity.mode==TimelineType.MENTIONS) {
				viewHolder.removeFriendLink.setVisibility(View.GONE);// no unfriend option for mentions
			} else {
				// In timeline mode, the icon's tag carries the user name to its click handling.
				viewHolder.removeFriendLink.setTag(userName);
			}
			// The mention icon is tagged with the user name in both modes.
			viewHolder.sendWithMentionLink.setTag(userName);
			// set background programmatically
			if(ReaderActivity.mode==TimelineType.MENTIONS) {
				viewHolder.headerLayout.setBackgroundResource(R.drawable.gradient3);
			}
			// Redraws the tweet list for the new user. Its count comes from the timeline cache for
			// the name just set.
			tweetAdapter.notifyDataSetChanged();
		}
		
		return convertView;
	}

}
