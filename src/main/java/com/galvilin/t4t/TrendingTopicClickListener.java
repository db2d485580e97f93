/*
 * When a trend row is tapped, marks it selected, copies its text into the search field, runs the
 * search and closes the dialog.
 */
package com.galvilin.t4t;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class TrendingTopicClickListener implements AdapterView.OnItemClickListener {
	final TrendingTopicsDialog dialog;

	TrendingTopicClickListener(TrendingTopicsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parentView, View view, int rowNo, long itemNo) {
		// Exceptions are swallowed; if one occurs before dismiss, the dialog stays open with
		// nothing searched or a search already started.
		try {
			dialog.adapter.setSelectedPosition(rowNo);
			if (view!=null) {
				TextView textView = (TextView) view.findViewById(R.id.listItemTextView);
				String topic = textView.getText().toString();			
				dialog.activity.searchText.setText(topic);
				dialog.activity.searchButtonOnClick(dialog.activity.searchText);
				
				dialog.dismiss();
			}				
		} catch (Exception e) {}
	}
}
