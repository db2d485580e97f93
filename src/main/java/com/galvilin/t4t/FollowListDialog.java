/*
 * Dialog for editing the settings list of followed user names. onCreate builds a list view over an
 * in-memory ArrayList loaded from UserDatabase and wires the add, delete, save and cancel buttons
 * to listener objects that call back into this dialog. Edits change only that list until save.
 * Save compares it with the stored names and hands the full list and the additions to a
 * UserCheckTask on a new thread, while a progress dialog shows on the settings activity.
 */
package com.galvilin.t4t;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

public class FollowListDialog extends Dialog  {
	
	final SettingsActivity activity;
			
	private ListView friendListView;
	
	private ImageButton addButton;	
	
	ImageButton deleteButton;

	FollowListAdapter adapter;
	
	private EditText userNameInput;
	
	private Button cancelButton;
	
	private Button saveButton;
			
	private ArrayList users;	
						
	public FollowListDialog(SettingsActivity activity, Context context) {
		super(context);
		this.activity = activity;
		Window w = getWindow();
		// A ColorDrawable with value 0 is fully transparent, so the default dialog window
		// background is removed and only the inflated layout shows.
		w.setBackgroundDrawable(new ColorDrawable(0));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = inflater.inflate(R.layout.follow_list_dialog, null);
                    
        friendListView = (ListView) pickerView.findViewById(R.id.friendListView);
        
        AlphanumericInputFilter filter = new AlphanumericInputFilter(this);					
		userNameInput = (EditText) pickerView.findViewById(R.id.userNameToAdd);    		
		userNameInput.setFilters(new InputFilter[]{filter});
		
        users = new ArrayList();
        
        AppNavigator navigator = new AppNavigator();
        
		// users is later filled and edited directly rather than through the adapter's own add and
		// remove, so list changes need an explicit notifyDataSetChanged.
		adapter = new FollowListAdapter(navigator, getContext(), 0, users);
		adapter.setNotifyOnChange(true);			
					
		friendListView = (ListView) pickerView.findViewById(R.id.friendListView);
		friendListView.setAdapter(adapter);
		
		friendListView.setOnItemClickListener(new DialogItemClickListener(this));
		
		addButton = (ImageButton) pickerView.findViewById(R.id.btnAdd);	
		addButton.setOnClickListener(new AddUserClickListener(this));		
		
		deleteButton = (ImageButton) pickerView.findViewById(R.id.btnDelete);
	    // Delete starts disabled because no row is selected when the dialog opens.
	    deleteButton.setEnabled(false);
	    deleteButton.setOnClickListener(new DeleteUserClickListener(this));				
		
		// Setup a Save button to update the settings
		saveButton = (Button) pickerView.findViewById(R.id.btnSaveFriendList);	
		saveButton.setOnClickListener(new SaveClickListener(this));
				    		    
		// Setup a Cancel button to close the UI
		cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new DialogDismissClickListener(this));
		
		//Load current settings
		UserDatabase db = new UserDatabase(activity.getApplicationContext());
		// A load failure is swallowed, leaving the list empty instead of keeping the dialog from
		// opening.
		try {
			db.loadUserNamesWithoutToken(users);
		} catch (Exception e) {}
									        			    
		// Needed because loadUserNamesWithoutToken filled users directly, bypassing the adapter.
		adapter.notifyDataSetChanged();	
		
		this.setContentView(pickerView);
	 }
	
	/**
	 * Appends the trimmed text of the input field, selects and scrolls to the new row, then clears
	 * the field. No length or duplicate check is made here, and uname stays null only when reading
	 * the field throws.
	 */
	final void addUser() {
		
		String uname = null;
				
		try {					
			uname = userNameInput.getText().toString();
			uname = uname.trim();				
		} catch (Exception e) {}				
		
		if (uname!=null) {			
			//Username ready to add			
			users.add(uname);
						
			// The new name sits at the last index. For example, with 3 names, the add makes size 4
			// and the selection 4 - 1 = 3.
			adapter.setSelectedPosition(users.size()-1);
			friendListView.setSelection(users.size()-1);
						    
		    userNameInput.setText(""); // Clear the input field
		}					
	}
	
	/**
	 * Removes the row the adapter marks as selected, then clears the selection with -1. A row must
	 * be selected first, since removing position -1 throws IndexOutOfBoundsException.
	 */
	final void removeSelectedUser() {						
		int position = adapter.getSelectedPosition();
		
		users.remove(position);

		adapter.setSelectedPosition(-1);		
	}
	
	/**
	 * Does nothing without a network. Otherwise it reloads the stored names, finds the additions
	 * and starts the check in the background. Any earlier progress dialog is dismissed before the
	 * new one is shown, so only one is open.
	 */
	public void onSaveClick(View v) {
		boolean hasNetwork = AppNavigator.checkNetwork(getContext());
		
		if (hasNetwork) {
			
			UserDatabase database = new UserDatabase(
					activity.getApplicationContext());
			
			ArrayList existingUsers = new ArrayList();
			
			database.loadUserNamesWithoutToken(existingUsers);
			
			// Find the users that have been added
			ArrayList additions = activity.difference(existingUsers, users);
			
			UserCheckTask checkTask = new UserCheckTask(activity, users, additions);
	
			Thread thread = new Thread(null, checkTask, "VerifyUserListBackgroundThread");
			thread.start();			
			
			if (activity.progressDialog!=null) {
				activity.progressDialog.dismiss();
			}
			activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.checking_users), true);									
		}
	}
}
