package com.galvilin.t4t;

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
 * Adapter for the tweets of one user, shown in a horizontal list.
 *
 */
class TweetListAdapter extends BaseAdapter
{
	/**
	 * UserHeaderAdapter sets this for each row. getCount and the reply tag use it, while getView
	 * reads the user from the parent's tag.
	 */
	private String userName;
	
	final ReaderActivity activity;
	
	TweetListAdapter(ReaderActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return activity.getTimelineCache().getTweetCount(getUserName());
	}
	
	@Override
	public Object getItem(int position) {
		// Rows read tweets from the TimelineCache by position, not through getItem. Every item id
		// is 0.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Binds the tweet at the given position for the user whose name is the parent's tag.
	 * When the last timeline tweet is shown, older tweets are fetched in the background.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// UserHeaderAdapter tags the parent list with the row's user name before notifying this
		// adapter.
		String userName=(String)parent.getTag();
		TweetViewHolder viewHolder=null;
		if(convertView == null)	{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hlistitem, null);
			viewHolder = new TweetViewHolder(this);
			viewHolder.replyIcon = (ImageView)convertView.findViewById(R.id.replyIcon);
			viewHolder.retweetIcon = (ImageView)convertView.findViewById(R.id.retweetIcon);
			viewHolder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
			viewHolder.detail = (LinkEnabledTextView)convertView.findViewById(R.id.detail);
			viewHolder.retweetAvatar = (ImageView)convertView.findViewById(R.id.retweetAvatar);
			viewHolder.conversationIcon = (ImageView)convertView.findViewById(R.id.conversationIcon);
			convertView.setTag(viewHolder);
		}
		
		TimelineCache store=activity.getTimelineCache();
		
			// In timeline mode, showing the last row starts a background fetch of older tweets
			// (code 11), unless the cache reports hasMore for this user.
			if(ReaderActivity.mode==TimelineType.TIMELINE && position==getCount()-1 &&
					!store.hasMore(userName)) {
				FetchTimelineRunnable task=new FetchTimelineRunnable(activity, userName, this,
						11, activity.retweetsCache);
				activity.runInBackground(task, "FetchOlderTimelineBGThread", 
						activity.getString(R.string.retrieving_data));
			}
		
		// Read after the inflate branch so that new and recycled views both get their holder.
		viewHolder = (TweetViewHolder)convertView.getTag();
		
		String text="";
		Tweet tweet=store.getTweet(userName, position);
		if(tweet!=null && tweet.text!=null) {
			text=tweet.text;
		}
		
		// share the tweet info with activities for retweets and replies via tag
		ImageView replyIcon=viewHolder.replyIcon;
		if(replyIcon!=null && tweet!=null) {
			TweetInfoHolder holder=new TweetInfoHolder(activity);
			holder.statusId=tweet.statusId;
			holder.text=tweet.text;
			holder.author=getUserName();
			replyIcon.setTag(holder);
		}
		
		ImageView retweetIcon=viewHolder.retweetIcon;
		if(retweetIcon!=null && tweet!=null) {
			// The retweet icon's tag is the status id alone.
			retweetIcon.setTag(tweet.statusId);
		}
		
		ImageView conversationIcon = viewHolder.conversationIcon;
		if(tweet!=null && tweet.replyUserName!=null) {
			conversationIcon.setVisibility(View.VISIBLE);
			conversationIcon.setTag(tweet.statusId);
		} else {
			// In a dynamic view recycling scenario like this, if there is no reply then explicitly set INVISIBLE
			conversationIcon.setVisibility(View.INVISIBLE);
		}
		
		// createdAt is in milliseconds and is shown relative to now, for example "5 minutes ago".
		// Without a tweet no time is shown.
		CharSequence relative="";
		if(tweet!=null) {
			relative=DateUtils.getRelativeTimeSpanString(parent.getContext(), tweet.createdAt);
		}
		viewHolder.timestamp.setText(relative);
		
		LinkEnabledTextView detailView=viewHolder.detail;
		detailView.setText(text);
		detailView.setOnTextLinkClickListener(activity);
		// gatherLinks scans the same text that was just set, so the link spans match it.
		detailView.gatherLinks(text);
		
		MovementMethod mm = detailView.getMovementMethod();
		// Links only respond to taps with a LinkMovementMethod. It is set once and kept on
		// recycled views.
		if ((mm == null || !(mm instanceof LinkMovementMethod)) && detailView.getLinksClickable()) {
			detailView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		Drawable d=store.getTweetImage(userName, position);
		// Cleared explicitly so a recycled view does not keep another tweet's image.
		if(d!=null) {
			viewHolder.retweetAvatar.setImageDrawable(d);
		} else {
			viewHolder.retweetAvatar.setImageDrawable(null);
		}
		
		return (convertView);
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
