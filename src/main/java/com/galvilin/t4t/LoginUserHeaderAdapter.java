/*
 * Builds the reader's rows of users, one per name, each with the user's name and avatar above a
 * horizontal list of that user's tweets. getView inflates a row only when no view is recycled,
 * keeps its views in a UserHeaderHolder set as the row's tag, and gives the row's
 * HorizontalListView its own TimelineAdapter. Every call then points that adapter and the list's
 * tag at the row's user name, so a recycled row shows the new user's tweets.
 */
package com.galvilin.t4t;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvilin.t4t.hlistview.HorizontalListView;

import java.util.ArrayList;

/**
 * One row per entry of activity.timelineUsers, each holding a horizontal tweet list for that user.
 */
class LoginUserHeaderAdapter extends ArrayAdapter {
	
	final ReaderActivity activity;
	
	/**
	 * items sets the row count through ArrayAdapter, but getView reads each name from
	 * activity.timelineUsers, so the two lists must hold the same names in the same order.
	 */
	public LoginUserHeaderAdapter(ReaderActivity activity, Context context, int textViewResourceId,
			ArrayList items) {
		super(context, textViewResourceId, items);
		this.activity = activity;				
	}

	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
				
		View tmpView = convertView;
		
		TimelineAdapter timelineAdapter = null;
		
		// A TimelineAdapter is created only along with a new row view. Recycled rows reuse the
		// adapter already on their list.
		if (tmpView==null) {											
			LayoutInflater inflater = 
				(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
			tmpView = inflater.inflate(R.layout.userhdrforlogin, null);
			
			UserHeaderHolder holder = new UserHeaderHolder(this);
			holder.timelineList = (HorizontalListView) tmpView.findViewById(R.id.hlistview);
			holder.icon = (ImageView) tmpView.findViewById(R.id.icon);
			holder.topText = (TextView) tmpView.findViewById(R.id.toptext);
			
			timelineAdapter = new TimelineAdapter(activity);
			holder.timelineList.setAdapter(timelineAdapter);
						
			tmpView.setTag(holder);
					
		}
					
		// Every row view reaching this line carries a UserHeaderHolder tag, whether it was just
		// made or recycled.
		UserHeaderHolder holder = (UserHeaderHolder) tmpView.getTag();
		
		// position is bounded by the list given to the constructor and is used here to index
		// timelineUsers.
		String userName = (String) activity.timelineUsers.get(position);		
		
		// With a null name, a recycled row keeps showing its previous user.
		if (userName!=null) {
			// TimelineAdapter.getView reads the screen name from this tag.
			holder.timelineList.setTag(userName);
		
			// On a recycled row the local is still null, so the adapter is read back from the
			// list.
			if (timelineAdapter==null) {
				timelineAdapter = (TimelineAdapter) holder.timelineList.getAdapter();
			}
			
			timelineAdapter.setUserName(userName);					
			
			// Example: a user name x is shown as "@x".
			holder.topText.setText("@" + userName);						
						
			Drawable icon = activity.timelineCache.getUserImage(userName);
			holder.icon.setImageDrawable(icon);
		}								
										
		return tmpView;			
	}
}
