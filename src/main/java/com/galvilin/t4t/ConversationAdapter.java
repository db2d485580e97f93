/*
 * Binds Tweet items to conversation rows, keeping each row's child views in a
 * ConversationViewHolder stored as the row's tag so recycled rows skip the lookups. One selected
 * position is kept; setSelectedPosition redraws the list, and getView paints that row gray and
 * every other row white.
 */
package com.galvilin.t4t;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;

import java.util.List;

public class ConversationAdapter extends ArrayAdapter {
	private Context context = null;
	/**
	 * -1 matches no row, since list positions start at 0.
	 */
	private int selectedPosition = -1;
	final AppNavigator host;
	
	public ConversationAdapter(AppNavigator appNavigator, Context context, int resource, List<Tweet> objects) {
		super(context, resource, objects);
		this.host = appNavigator;
		this.context = context;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// The list rebinds its visible rows, so the old selection turns white and the new one
		// turns gray.
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationViewHolder holder;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.conversation_row, null);
			holder = new ConversationViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.topText = (TextView) convertView.findViewById(R.id.toptext);
			holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			holder.detail = (LinkEnabledTextView) convertView.findViewById(R.id.detail);
			holder.container = (LinearLayout) convertView.findViewById(R.id.conversationLinearLayout);
			convertView.setTag(holder);
		}

		// A recycled row already carries its holder, and a new row got one in the branch above, so
		// this cast always finds a holder.
		holder = (ConversationViewHolder) convertView.getTag();
		Tweet message = (Tweet) getItem(position);
	
		holder.detail.setText(message.text);
		holder.icon.setImageDrawable(message.image);
		holder.topText.setText(message.source);
		
		// createdAt is read as milliseconds since the epoch and shown relative to now, such as "5
		// minutes ago".
		CharSequence time = DateUtils.getRelativeTimeSpanString(
				parent.getContext(), message.createdAt);
		holder.timestamp.setText(time);
		
		// Both branches set a color because a recycled row keeps whatever color its previous
		// position gave it.
		if ( selectedPosition == position )
			holder.container.setBackgroundColor( Color.GRAY );
		else
			holder.container.setBackgroundColor( Color.WHITE );
		
		return convertView;
	}	
	
}
