/*
 * Shows follow-list user names as single-text rows, painting the row at the selected position gray
 * and the rest white. Rows are reused when the list passes a convertView, but the text view is
 * looked up again on every bind.
 */
package com.galvilin.t4t;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Adapter to control the display and interaction with rows in the follow list */
public class FollowListAdapter extends ArrayAdapter {
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;
	final AppNavigator host;
	
	public FollowListAdapter(AppNavigator appNavigator, Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.host = appNavigator;
	}
	
	/**
	 * The redraw lets getView repaint both the old and the new selected row.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.follow_list_row, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.listItemTextView);

		// White is set explicitly because a reused row may still be gray from an earlier position.
		if ( selectedPosition == position )
			tv.setBackgroundColor( Color.GRAY );
		else
			tv.setBackgroundColor( Color.WHITE );
		
		String userName = (String) getItem(position);
		tv.setText(userName.toString());
		
		return convertView;
	}	
}
