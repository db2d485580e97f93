/*
 * Lets the user search tweets or fetch trending topics, running each download on its own
 * background thread while a progress dialog is shown. Completion arrives as a broadcast with the
 * action com.galvilin.t4t.SEARCH. A SearchIntentReceiver receives it, registered only between
 * onResume and onPause and only for senders that hold the app's send permission. Links in the
 * results view are routed by prefix: user names open a menu, hashtags start a new search, and web
 * addresses are opened. A search can also start during creation from a searchString intent extra.
 */
package com.galvilin.t4t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.EditText;

import com.galvilin.t4t.linkenabledtextview.LinkClickListener;
import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;

public class SearchActivity extends Activity implements LinkClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = SearchActivity.class.getSimpleName();

	EditText searchText;
	LinkEnabledTextView resultsView;
	SearchIntentReceiver receiver;

	IntentFilter filter;
	ProgressDialog progressDialog = null;
	ProfileDialog profileDialog = null;
    TrendingTopicsDialog trendsDialog = null;
	/**
	 * Created along with the activity and handed, through showUserMenu, to the click listener of
	 * the user menu.
	 */
	Handler handler = new SearchMessageHandler(this);

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		receiver = new SearchIntentReceiver(this);
		// Filter to receive broadcast intents when search task
		// is complete.
		filter = new IntentFilter("com.galvilin.t4t.SEARCH");

		setContentView(R.layout.search);
		
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.setOnKeyListener(new EnterKeyListener(this));
		resultsView = (LinkEnabledTextView) findViewById(R.id.searchResults);
		resultsView.setOnTextLinkClickListener(this);
        // Clickable links need LinkMovementMethod to receive touches, so it is installed when the
        // view has no movement method or a different kind, but only if its links are marked
        // clickable.
        final MovementMethod movement_method = resultsView.getMovementMethod();
        if ( ( movement_method == null ) 
             || !( movement_method instanceof LinkMovementMethod ) ) {
            if ( resultsView.getLinksClickable() ) {
            	resultsView.setMovementMethod( LinkMovementMethod.getInstance() );
            }
        }
        
        // When the activity is opened with a searchString extra, the term is placed in the box and
        // searched at once, as if the button had been pressed.
        String s_term = this.getIntent().getStringExtra("searchString");
                
        if (s_term!=null)
        {
        	this.searchText.setText(s_term);
        	this.searchButtonOnClick(this.searchText);
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with the registration in onResume, so broadcasts reach this activity only while
		// it is in the foreground.
		unregisterReceiver(receiver);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (profileDialog != null) {
			profileDialog.dismiss();
		}
		if (trendsDialog != null) {
			trendsDialog.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Only broadcasts from senders holding this permission are delivered to the receiver.
		super.registerReceiver(receiver, filter,
				"com.galvilin.t4t.ALLOW_SEND_T4T_INTENTS", null);
	}
	
	public void trendsButtonOnClick(View view) {
        if (!AppNavigator.checkNetwork(this))
        	return;

		// Run trends download task in background
		LoadTrendsTask task = new LoadTrendsTask(this);
		// The download runs off the UI thread, so the dialog below can show while it works.
		Thread thread = new Thread(null, task, "GetTrendsInBackground");
		thread.start();

		// Display a ProgressDialog until trends task is complete
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
				getString(R.string.retrieving_trends), true);
	}

    public void searchButtonOnClick(View view) 
    {
        if (!AppNavigator.checkNetwork(this))
        	return;
        
        String terms = searchText.getText().toString();
        
        // Empty text starts no task and shows no dialog.
        if (terms==null || terms.length()==0)
        	return;

		// Run search tweets task in background
		SearchTweetsTask task = new SearchTweetsTask(this, terms);
		Thread thread = new Thread(null, task, "SearchBackground");
		thread.start();

		// Display a ProgressDialog until search is complete
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
				getString(R.string.retrieving_data), true);
    }


	@Override
	public void onTextLinkClick(View textView, String clickedString) 
	{
		if (!AppNavigator.checkNetwork(this))
			return;

		if (clickedString==null)
			return;
		
		// "@name" opens the user menu, and "#tag" replaces the search text and runs a search for
		// it. Anything starting with "http" is opened as a URL, and any other string is ignored.
		if (clickedString.startsWith("@")) 
			showUserMenu(this, handler, clickedString); 
		else if (clickedString.startsWith("#")) 
		{
			this.searchText.setText(clickedString);
			this.searchButtonOnClick(textView);
		}
		else if (clickedString.startsWith("http")) 
			AppNavigator.openUrl(this, clickedString);
	}

	public void showUserMenu(Context context, Handler handler_p,
			String user)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
        DialogInterface.OnClickListener core_click_listener = new SearchResultClickListener(this, 
				user,
				context, handler_p);
        
        // The menu items come from the reader_add_or_search_user array, and the listener receives
        // the clicked user name and the handler to act on the choice.
        builder.setItems(R.array.reader_add_or_search_user, core_click_listener);
        
        AlertDialog alert = builder.create();
        alert.show();
	}
	
}
