package com.galvilin.t4t;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;

/**
 * Adapter for one user's horizontal row of tweets. The screen name used for lookups comes from the
 * parent list's tag, which LoginUserHeaderAdapter sets.
 */
class TimelineAdapter extends BaseAdapter {
	
	final ReaderActivity activity;

	TimelineAdapter(ReaderActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Counts with the name from setUserName, while getView reads the parent's tag.
		// LoginUserHeaderAdapter sets both to the same user.
		return activity.timelineCache.getTweetCount(getUserName());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		String screenName = (String) parent.getTag();
		
		View rowView = convertView;
		// Child views are looked up only for a freshly inflated row. Recycled rows keep their
		// holder in the view tag.
		if (rowView == null) {
			LayoutInflater inflator = LayoutInflater.from(parent.getContext());
			rowView = inflator.inflate(R.layout.hlistitemforlogin, null);
			TimelineItemHolder holder = new TimelineItemHolder(this);
			holder.deleteLink = (ImageView) rowView.findViewById(R.id.deleteLink);
			holder.timestamp = (TextView) rowView.findViewById(R.id.timestamp);
			holder.detail = (LinkEnabledTextView) rowView.findViewById(R.id.detail);
			holder.retweetAvatar = (ImageView) rowView.findViewById(R.id.retweetAvatar);
			holder.conversationIcon = (ImageView) rowView.findViewById(R.id.conversationIcon);
			rowView.setTag(holder);
		}
		
		// Showing the last position starts a background fetch of older tweets, unless the cache
		// marks this timeline complete.
		if (position == getCount() - 1) {
			if (!activity.timelineCache.hasMore(screenName)) {
				// We're at the last item in the list, and there are potentially more items. Retrieve older tweets if we haven't already
				FetchTimelineRunnable fetchTimeline = new FetchTimelineRunnable(
						activity, screenName, this, 12, 
						activity.timelineCache);
		
				activity.runInBackground(fetchTimeline, "FetchOlderTimelineBGThread", 
						activity.getString(R.string.retrieving_data));
			}
		}
		
		TimelineItemHolder holder = (TimelineItemHolder) rowView.getTag();
		
		Tweet tweet = activity.timelineCache.getTweet(screenName, position);
		
		String detailText = "";
		
		ImageView deleteLink = holder.deleteLink;
		// Without a tweet the detail text stays empty and the delete icon is hidden; a recycled
		// row shows it again for a tweet.
		if (deleteLink!=null && tweet!=null) {
			detailText = tweet.text;
			deleteLink.setTag(Long.valueOf(tweet.statusId));
			deleteLink.setVisibility(View.VISIBLE);
		}
		else {
			if (deleteLink!=null) {
				deleteLink.setVisibility(View.INVISIBLE);
			}
		}				
		
		LinkEnabledTextView detail = holder.detail;
		detail.setText(detailText);
		
		detail.setOnTextLinkClickListener(activity);
		// Links are gathered from the same string just set as the text.
		detail.gatherLinks(detailText);
		
		MovementMethod m = detail.getMovementMethod();
		// The movement method is replaced only when it is not already a LinkMovementMethod, so
		// links in the detail respond to taps.
		if ((m == null || !(m instanceof LinkMovementMethod)) &&
				detail.getLinksClickable()) {
			detail.setMovementMethod(LinkMovementMethod.getInstance());   
	    }				
		
		Drawable retweetAvatar = activity.timelineCache.getTweetImage(screenName, position);
		if (retweetAvatar!=null) {
			holder.retweetAvatar.setImageDrawable(retweetAvatar);
		}
		else {						
			// Cleared so a recycled row does not keep the previous tweet's avatar.
			holder.retweetAvatar.setImageDrawable(null);
		}
		
		ImageView conversationIcon = holder.conversationIcon;
		// The conversation icon shows only for replies. Its tag carries the status id.
		if (tweet!=null && tweet.replyUserName!=null) {
			conversationIcon.setVisibility(View.VISIBLE);
			conversationIcon.setTag(Long.valueOf(tweet.statusId));
		}
		else {
			conversationIcon.setVisibility(View.INVISIBLE);
		}
		
		Context context = parent.getContext();
		// Without a tweet no time is shown.
		CharSequence relTime = "";
		if (tweet != null) {
			long timestamp = tweet.createdAt;
			// Relative to now, for example "5 minutes ago".
			relTime = DateUtils.getRelativeTimeSpanString(context, timestamp);
		}
		
		holder.timestamp.setText(relTime);										
		
		return rowView;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	private String userName;
}
