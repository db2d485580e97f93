/*
 * Lets the user write a tweet of up to 140 characters, with an optional photo and location, and
 * send it. A broadcast receiver is registered only between onResume and onPause, for the compose,
 * reply and mention actions. The text watcher keeps the counter and the send button in step with
 * the text. The send button starts a SendTweetTask on its own thread and covers the screen with a
 * progress dialog. The receiver, the send task and the ComposeHandler each get this activity and
 * can reach its package-visible state: the photo path, the last location, the reply target and the
 * length limit.
 */
package com.galvilin.t4t;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ComposeActivity extends Activity implements LocationListener, TextWatcher {

	private static final String LOG_TAG = ComposeActivity.class.getSimpleName();
	/**
	 * A send replaces this dialog and onPause dismisses it, so at most one is open.
	 */
	ProgressDialog progressDialog = null;
	// local variables for host activity
	TextView instructionsText;
	TextView relatedTweetsText;
	private TextView charCounterText;
	private EditText tweetEditText;
	private Button okButton;
	private ImageView cameraIcon;
	private ImageView gpsIcon;
	// state variables
	String photoPath = null; // null value means no image is attached
	LocationManager locationManager;
	Location lastLocation;
	/**
	 * A status id of 0 and a null user name are the values resetForm restores for a tweet that is
	 * not a reply.
	 */
	long replyToStatusId = 0;
	String replyToUserName = null;
	/**
	 * afterTextChanged subtracts the typed length from this value to drive the counter and the
	 * send button.
	 */
	int maxTweetLength = 140;
	
	private IntentFilter intentFilter;
	private ComposeIntentReceiver intentReceiver;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//intentreceiver
		intentReceiver = new ComposeIntentReceiver(this);
		//intentfilter
		intentFilter = new IntentFilter();
		// These actions reach ComposeIntentReceiver only while the activity is resumed, because
		// onResume registers the receiver and onPause removes it.
		intentFilter.addAction("com.galvilin.t4t.COMPOSE");
		intentFilter.addAction("com.galvilin.t4t.REPLY");
		intentFilter.addAction("com.galvilin.t4t.COMPOSE_WITH_MENTION");
		
		setContentView(R.layout.composereply);
		tweetEditText = (EditText)findViewById(R.id.tweetText);
		relatedTweetsText = (TextView)findViewById(R.id.relatedTweets);
		instructionsText = (TextView) findViewById(R.id.composeInstructions);
		charCounterText = (TextView)findViewById(R.id.charCounter);
		// The watcher also fires when resetForm clears the text, so the counter is set from the
		// start.
		tweetEditText.addTextChangedListener(this);
		
		cameraIcon = (ImageView)findViewById(R.id.cameraIcon);
		gpsIcon = (ImageView)findViewById(R.id.gpsIcon);
		// buttons
		okButton =  (Button)findViewById(R.id.okButton);

		// This must follow the findViewById calls, because resetForm writes to all of those views.
		resetForm();
    }

	@Override
	protected void onPause() {
		super.onPause();
		// This is paired with the registration in onResume, so compose and reply broadcasts sent
		// while paused are not delivered.
		unregisterReceiver(intentReceiver); 
		if ( locationManager != null ) {
			// This stops the GPS updates that gpsOnClick requested, so the listener stops running
			// in the background.
			locationManager.removeUpdates(this);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only senders holding this permission can deliver the three actions.
		super.registerReceiver(intentReceiver, intentFilter,
				"com.galvilin.t4t.ALLOW_SEND_T4T_INTENTS", null); 
	}

	/**
	 * Returns the form to an empty compose state: no photo, reply target or location, the 140 limit
	 * and send enabled. The limit is restored first, since the setText("") call fires
	 * afterTextChanged with the current maxTweetLength.
	 */
	public void resetForm() {
		maxTweetLength = 140;
		instructionsText.setText(R.string.compose_instructions);
		tweetEditText.setText("");
		relatedTweetsText.setText("");
		relatedTweetsText.setVisibility(View.GONE);
		cameraIcon.setImageResource(R.drawable.ic_camera_gray);
		gpsIcon.setImageResource(R.drawable.ic_gps_gray);
		photoPath = null;
		replyToStatusId = 0;
		replyToUserName = null;
		lastLocation = null;
		// trigger relevant controls
		setSendEnabled(true);
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column. managedQuery ties
	 * the cursor to this activity's lifecycle. Null when the provider answers no cursor, no DATA
	 * column or no row, as providers other than the media store may.
	 */
	private String getPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) return null;
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Request code 123 is the one filePickerOnClick passes. resultCode is not read, so any
			// result that carries data is handled.
			if (requestCode == 123) {
				String path = getPathFromUri(data.getData());
				// A picture without a file path is not attached.
				if (path != null) {
					photoPath = path;
					cameraIcon.setImageResource(R.drawable.ic_camera);
				}
			}
		}
	}

	public void filePickerOnClick(View v) {
		// Opens any app that can pick an image. The chosen URI comes back to onActivityResult
		// under request code 123.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 123);
	}

	public void gpsOnClick(View v) {
		// The flag stays true unless a last known fix is found, so a missing service, no provider
		// or any exception all end in the warning.
		boolean errorFlag = true;
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			if ( locationManager != null ) {
				String provider = locationManager.getBestProvider(criteria, true);
				// Later fixes reach onLocationChanged until onPause or the send result removes them.
				locationManager.requestLocationUpdates(provider, 0, 0, this);
				// Only the cached fix decides whether the warning appears. A later fix still
				// reaches onLocationChanged through the updates requested above.
				lastLocation = locationManager.getLastKnownLocation(provider);
				if (lastLocation != null) {
					AppNavigator.showErrorDialog(this, getString(R.string.compose_gps_ok));
					gpsIcon.setImageResource(R.drawable.ic_gps);
					errorFlag = false;
				}
			}
		} catch (Exception e) {
		}
		if (errorFlag) {
			// no location available, display warning
			AppNavigator.showErrorDialog(this, getString(R.string.compose_gps_no_loc));
		}
	}
	
	public void okButtonOnClick(View v) {
		// When checkNetwork fails, nothing is sent and no dialog appears.
		if ( AppNavigator.checkNetwork(this) ) {
			String tweetText = tweetEditText.getText().toString();
			// Empty text is never sent. Text over the limit cannot reach this point, because
			// afterTextChanged disables the button.
			if (tweetText != null && tweetText.length() !=0) {
				SendTweetTask sendTweetTask = new SendTweetTask(this, tweetText);
				// The send runs off the UI thread, so this handler returns at once while the task
				// works.
				new Thread(null, sendTweetTask, "SendTweetBackground").start();
				T4TApplication.soundPlayer.playSound(SoundEvent.SEND_TWEET);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The dialog stays open until other code or onPause dismisses it.
				progressDialog = ProgressDialog.show(this,
						getString(R.string.please_wait), getString(R.string.sending_data), true);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			String latitude = String.valueOf(location.getLatitude());
			String longitude = String.valueOf(location.getLongitude());
			// The coordinates are written as plain decimal strings, for example "Lat:40.5
			// Long:-3.7".
			relatedTweetsText.setText("Lat:" + latitude + " Long:" + longitude);
			lastLocation = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void setSendEnabled(boolean enabled) {
		// setEnabled is only called when the state actually changes.
		boolean wasEnabled = okButton.isEnabled();
		if (enabled) {
			if (!wasEnabled) {
				okButton.setEnabled(true);
			}
		} else {
			if (wasEnabled) {
				okButton.setEnabled(false);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: 150 characters leave -10, which disables send. Exactly 140 characters leave 0,
		// and send stays enabled.
		int charRemaining = maxTweetLength - tweetEditText.length();
		charCounterText.setText(Integer.toString(charRemaining));
		if (charRemaining < 0) {
			setSendEnabled(false);
		} else {
			setSendEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	// handler for messages from background threads
	Handler handler = new ComposeHandler(this);
}
