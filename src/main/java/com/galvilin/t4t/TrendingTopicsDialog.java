/*
 * Dialog listing the trends given by SearchMessageHandler, shown through a FollowListAdapter. The
 * constructor keeps the trends list and onCreate builds the view from it. A tapped row is searched
 * through TrendingTopicClickListener, which reads this dialog's adapter and activity fields, and
 * Cancel dismisses the dialog.
 */
package com.galvilin.t4t;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public class TrendingTopicsDialog extends Dialog {
	
	final SearchActivity activity;
			
	private ListView listView;

	FollowListAdapter adapter;
	
	private Button cancelButton;
	
	private List trends;
					
	public TrendingTopicsDialog(SearchActivity activity, Context context, List trends) {
		super(context);
		this.activity = activity;
		Window w = getWindow();
		// A ColorDrawable of 0 is transparent, removing the default dialog background.
		w.setBackgroundDrawable(new ColorDrawable(0));
		this.trends = trends;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = inflater.inflate(R.layout.trending_topics_dialog, null);
                    
        listView = (ListView) pickerView.findViewById(R.id.trendingTopicsListView);
        
        AppNavigator navigator = new AppNavigator();
        
		// The trends list received from the handler is handed straight to the adapter as its data.
		adapter = new FollowListAdapter(navigator, getContext(), 0, trends);
		adapter.setNotifyOnChange(true);			
					
		listView = (ListView) pickerView.findViewById(R.id.trendingTopicsListView);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new TrendingTopicClickListener(this));
		
		// Setup a Cancel button to close the UI
		cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new CancelDialogClickListener(this));
				    
		this.setContentView(pickerView);
	 }
	
}
