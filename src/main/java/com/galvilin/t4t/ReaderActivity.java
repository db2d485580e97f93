/*
 * Shows two linked lists. The top list holds user names from timelineCache. The bottom list holds
 * retweets or mentions, chosen by the static mode field. Each resume goes through refreshViews: it
 * clears every list and adapter, then loadUsers starts a LoadDataRunnable thread under a progress
 * dialog. The refresh, load and clear methods all lock on the activity, so a reload cannot overlap
 * a clear. Tweet actions such as delete, retweet and remove friend ask for confirmation through
 * listener classes. Network work goes through runInBackground under secondaryDialog. Reply and
 * mention taps switch to the compose tab and broadcast with a receive permission.
 */
package com.galvilin.t4t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TabHost;

import com.galvilin.t4t.linkenabledtextview.LinkClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ReaderActivity extends Activity
	implements OnScrollListener, LinkClickListener {

	private static final String LOG_TAG =  ReaderActivity.class.getSimpleName();
	
	// cross thread objects
	LoginUserHeaderAdapter timelineAdapter;
	UserHeaderAdapter timelineUserAdapter;
	private UserHeaderAdapter mentionsUserAdapter;
	private Runnable loadUsersRunnable;
	private ReaderBroadcastReceiver userReceiver;
	private boolean receiverRegistered = false;
	private IntentFilter intentFilter;
	
	ProgressDialog progressDialog = null;
	ProgressDialog secondaryDialog = null;
	ProgressDialog setupDialog = null;
	
	/**
	 * getUserNames fills this list. onActivityResult takes its first entry as the account's own
	 * user name.
	 */
	ArrayList timelineUsers = null;
	private ArrayList timelineTweets = null;
	private ArrayList mentionTweets = null;
	/**
	 * timelineCache feeds the top list. The bottom list uses retweetsCache or mentionsCache,
	 * depending on mode.
	 */
	TimelineCache timelineCache = new TimelineCache();
	TimelineCache retweetsCache = new TimelineCache();
	private TimelineCache mentionsCache = new TimelineCache();
	
	// local variables
	private ListView topList = null;
	private ListView bottomList = null;
	/**
	 * Because mode is static, it is shared by all instances. It selects the cache, the tweet list
	 * and the adapter used by the three getters below.
	 */
	static TimelineType mode = TimelineType.TIMELINE;
	ConversationDialog conversationDialog = null;
	ProfileDialog profileDialog = null;
	Runnable backgroundTask = new LoadDataRunnable(this);
	Handler handler = new ReaderHandler(this);
	/**
	 * Run on the UI thread by LoadDataRunnable once the caches are loaded: both lists show what
	 * was loaded and the progress dialog closes.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			timelineAdapter.notifyDataSetChanged();
			getCurrentAdapter().notifyDataSetChanged();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};
	
	/**
	 * In TIMELINE mode this returns retweetsCache, not timelineCache, because the bottom list
	 * shows retweets.
	 */
	final TimelineCache getTimelineCache() {
		// either the retweet cache or the mentions cache
		return (mode==TimelineType.MENTIONS)?mentionsCache:retweetsCache;
	}
	final ArrayList getTimelineTweets() {
		// some tweet display list
		return (mode==TimelineType.MENTIONS)?mentionTweets:timelineTweets;
	}
	private UserHeaderAdapter getCurrentAdapter() {
		// some tweet adapter
		return (mode==TimelineType.MENTIONS)?mentionsUserAdapter:timelineUserAdapter;
	}
	
	public void toggleReaderModeOnClick(View src) {
		// here we need to turn on the mentions mode
		if (mode == TimelineType.TIMELINE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.mention_mode))
			.setCancelable(false)
			.setPositiveButton(
				this.getString(R.string.yes_btn),
				new MentionsClickListener(this)
				)
			.setNegativeButton(
				this.getString(R.string.no_btn),
				new CancelDialogListener(this)
				);
			builder.create().show();
		} else if (mode == TimelineType.MENTIONS) {
			mode = TimelineType.TIMELINE;
			// Calling onResume reloads everything, and the bottom list gets the timeline adapter.
			// The receiverRegistered flag keeps this extra call from registering the receiver
			// twice.
			this.onResume();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader);
		topList = (ListView)findViewById(R.id.listViewTop);
		bottomList = (ListView)findViewById(R.id.listViewBottom);
		userReceiver = new ReaderBroadcastReceiver(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.galvilin.t4t.NEW_STATUS");
		intentFilter.addAction("com.galvilin.t4t.TWITTER_EXCEPTION_ERROR");
		timelineUsers = new ArrayList();
		timelineTweets = new ArrayList();
		mentionTweets = new ArrayList();
		// Each adapter wraps the same list object that the caches fill, so filling a list and
		// calling notifyDataSetChanged updates its view.
		timelineAdapter = new LoginUserHeaderAdapter(
				this, this, R.layout.userhdrforlogin, timelineUsers);
		timelineUserAdapter = new UserHeaderAdapter(
				this, this, R.layout.userhdr, timelineTweets);
		mentionsUserAdapter = new UserHeaderAdapter(
				this, this, R.layout.userhdr, mentionTweets);
		topList.setAdapter(timelineAdapter);
		bottomList.setAdapter(timelineUserAdapter);
		// Only the bottom list reports scrolling, which drives the scroll sound.
		bottomList.setOnScrollListener(this);
		
        setupDialog = new ProgressDialog(this);
        setupDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setupDialog.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_bar1));
        setupDialog.setTitle(getString(R.string.please_wait));
        setupDialog.setMax(10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshViews();
	}

	/**
	 * Clears all three lists and their adapters before starting a new background load. It shares
	 * the activity lock with loadUsers, loadTimelineCache and loadRetweetsAndMentions.
	 */
	private synchronized void refreshViews() {
		topList.removeAllViewsInLayout();
		timelineUsers.clear();
	    timelineAdapter.clear();
	    bottomList.removeAllViewsInLayout();
	    timelineTweets.clear();
	    timelineUserAdapter.clear();
	    mentionTweets.clear();
	    mentionsUserAdapter.clear();
	    // The adapter is chosen again here, so a change of mode takes effect on the next refresh.
	    bottomList.setAdapter(this.getCurrentAdapter());
	    // load tweets/friends for top/bottom list
	    loadUsers();
	    
	    topList.setVisibility(View.VISIBLE);
	    bottomList.setVisibility(View.VISIBLE);
	    // Paired with unregisterReceiver in onPause. Only senders holding the permission reach
	    // this receiver. The reloads that call onResume while resumed keep the one registration.
	    if (!receiverRegistered) {
	    	super.registerReceiver(userReceiver, intentFilter,
	    		"com.galvilin.t4t.ALLOW_SEND_T4T_INTENTS", null);
	    	receiverRegistered = true;
	    }
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    topList.setVisibility(View.GONE);
	    bottomList.setVisibility(View.GONE);
	    unregisterReceiver(userReceiver);
	    // Resetting the flag lets the next refreshViews register the receiver again.
	    receiverRegistered = false;
	    if (progressDialog != null) {
	    	progressDialog.dismiss();
	    }
	    if (secondaryDialog != null) {
	    	secondaryDialog.dismiss();
	    }
        if (setupDialog != null) {
        	setupDialog.dismiss();
        }
        if (conversationDialog != null) {
        	conversationDialog.dismiss();
        }
        if (profileDialog != null) {
        	profileDialog.dismiss();
        }
	}

	// load users and tweets
	private synchronized void loadUsers() {
		// run in background
		loadUsersRunnable = new LoadDataRunnable(this);
		// The thread starts first, then the dialog. refreshRunnable dismisses that dialog once
		// loading is done.
		new Thread(null, loadUsersRunnable, "LoadUsersBackground").start();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this,
				getString(R.string.please_wait),
				getString(R.string.retrieving_data), true);
	}
    final synchronized void loadTimelineCache() {
    	// reload the timeline cache and fill the user list
    	this.timelineCache.clear();
    	this.timelineCache.loadTimelines(getApplicationContext());
    	this.timelineCache.getUserNames(timelineUsers);
    }
    /**
     * retweetsCache and mentionsCache are both reloaded, so switching mode shows data without
     * another load.
     */
    final synchronized void loadRetweetsAndMentions() {
    	this.retweetsCache.clear();
    	this.retweetsCache.loadRetweets(getApplicationContext());
    	this.retweetsCache.getUserNames(timelineTweets);
    	this.mentionsCache.clear();
    	this.mentionsCache.loadMentions(getApplicationContext());
    	this.mentionsCache.getUserNames(mentionTweets);
    }

	@Override
	public void onTextLinkClick(View clickedView, String link) {
		if (!AppNavigator.checkNetwork(this)) {
			return;
		}
		// The link's prefix decides the action: http opens a URL, @ opens user options and # opens
		// a search. Other links and a null link do nothing.
		if (link != null) {
			if (link.startsWith("http")) {
				AppNavigator.openUrl(this, link);
			}
			else if (link.startsWith("@")) {
				showUserOptions(this, handler, link);
			} else if (link.startsWith("#")) {
				AppNavigator.openSearch(this, link);
			}			
		}

	}
	
    public void showUserOptions(Context anyContext, Handler ui, String username) {
        AlertDialog.Builder builder = new AlertDialog.Builder(anyContext);
        // UserActionListener gets the user name, the context and the handler, and runs whichever
        // item the user picks.
        builder.setItems(R.array.reader_add_or_search_user, new UserActionListener(this, username,
    			anyContext, ui));
        AlertDialog alert = builder.create();
        alert.show();
    }

	final Uri getTempPhotoUri() {
	    return Uri.fromFile(getTempPhotoFile());
	}
	
	/**
	 * The file is created in the external storage root only when storage is mounted. A failed
	 * createNewFile is printed and the File is still returned.
	 */
	private File getTempPhotoFile() {
	    File f = null;
	    if(this.isExternalStorageMounted()){
	        f = new File(Environment.getExternalStorageDirectory(), "tempPhoto.jpg");
	        try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    return f;
	}

	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public void avatarOnClick(View v) {
		if (AppNavigator.checkNetwork(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.reader_upload_avatar))
			.setCancelable(false)
			.setPositiveButton(
				this.getString(R.string.yes_btn),
				new AvatarConfirmListener(this)
				)
			.setNegativeButton(
				this.getString(R.string.no_btn),
				new DismissAlertListener(this)
				);
			builder.create().show();			
		}
	}
	private String getPathFromUri(Uri contentUri) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			// getColumnIndexOrThrow throws when the DATA column is missing. The catch in
			// onActivityResult turns that into a printed stack trace.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (data != null) {
	        // For request 1234, a result with no URI falls back to the temp photo file. A
	        // file-scheme URI also reads the temp file rather than the URI's own path.
	        if (requestCode == 1234) {
	        	try {
		            Uri uri = data.getData();
		            if (uri == null) {
		                uri = Uri.fromFile(getTempPhotoFile());
		            }
		            if (uri != null) {
		                String scheme = uri.getScheme();
		                File f = null;
		                if ("file".equals(scheme)) {
		                    f = getTempPhotoFile();
		                }
		                else if ("content".equals(scheme)) {
		                    String path = getPathFromUri(uri);
		                    f = new File(path);
		                }
		                if (f != null) {
		                    // Integer division rounds down: 717,823 bytes give 700 KB and pass,
		                    // while 717,824 bytes give 701 KB and are refused.
		                    long imgSizeInKb = f.length()/1024;
		                    // limit the image size to 700 KB
		                    if ( imgSizeInKb > 700 ) {
		                    	Message msg = Message.obtain();
		                    	// A 900 message goes to ReaderHandler, and the method returns
		                    	// before any upload starts.
		                    	msg.what = 900;
		                    	handler.sendMessage(msg);
		                    	return;
		                    }
		                	
		                    // user name from the top list
		                	String myUsername = (String) timelineUsers.get(0);
				    		Runnable getAvatarUploadRun = new UploadAvatarTask(this, myUsername, f);
				    		// The upload runs on its own thread, under secondaryDialog.
				    		runInBackground(getAvatarUploadRun, "UploadAvatarBGThread", getString(R.string.sending_data));
		                }
		            }
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	    }
	}

	public void manualRefreshOnClick(View v) {
		if (AppNavigator.checkNetwork(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.reader_refresh_btn_msg))
			.setCancelable(false)
			.setPositiveButton(
				getString(R.string.yes_btn),
				new DownloadTweetsClickListener(this)
				)
			.setNegativeButton(
				getString(R.string.no_btn),
				new CancelDialogListener(this)
				);
			builder.create().show();
		}
	}
	
	public void sendWithMentionOnClick(View v) {
		// The tab switches before the broadcast. The receive permission limits delivery to
		// receivers that hold it, such as the compose screen's receiver for this action.
		TabHost th =
			TabWidgetActivity.getInstance().getTabHost();
		th.setCurrentTabByTag("compose");
		String replyToUserName = (String)v.getTag();
		Intent i = new Intent("com.galvilin.t4t.COMPOSE_WITH_MENTION");
		i.putExtra("replyToUserName", replyToUserName);
		sendBroadcast(i, "com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");		
	}
	
	public void replyToTweetOnClick(View v) {
		// switch to the compose tab
		TabHost th =
			TabWidgetActivity.getInstance().getTabHost();
		th.setCurrentTabByTag("compose");

		// The tag holds a TweetInfoHolder. Its text, author and status id go into the REPLY
		// broadcast's extras.
		TweetInfoHolder ti = (TweetInfoHolder)v.getTag();
		Intent i = new Intent("com.galvilin.t4t.REPLY");
		i.putExtra("replyToTweetMsg", ti.text);
		i.putExtra("replyToUserName", ti.author);
		i.putExtra("replyToStatusId", ti.statusId);
		sendBroadcast(i, "com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");		
	}

	public void deleteTweetOnClick(View v) {
		// Only the delete link starts a confirmation. The confirm listener gets the view, so it
		// can read that view's tag.
		switch (v.getId()) {
		case R.id.deleteLink:
			if (AppNavigator.checkNetwork(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(this.getString(R.string.reader_delete_tweet_confirm))
				.setCancelable(false)
				.setPositiveButton(
					this.getString(R.string.yes_btn),
					new DeleteTweetConfirmListener(this, v)
					)
				.setNegativeButton(
					this.getString(R.string.no_btn),
					new CancelDialogListener(this)
					);
				builder.create().show();			
			}
		break;
		}
	}

	public void removeFriendOnClick(View v) {
		switch (v.getId()) {
		case R.id.removeFriendLink:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.reader_remove_friend_confirm))
			.setCancelable(false)
			.setPositiveButton(
				this.getString(R.string.yes_btn),
				new RemoveFriendConfirmListener(this, v)
			)
			.setNegativeButton(
				this.getString(R.string.no_btn),
				new CancelDialogListener(this)
			);
			builder.create().show();				
			break;
		}
	}

	/**
	 * Any earlier secondary dialog is closed first, so only one is shown at a time.
	 */
	private void showProgress(String msg) {
		// dismiss the loading dialog if it's current
		if (secondaryDialog != null) {
			secondaryDialog.dismiss();
		}
		secondaryDialog = ProgressDialog.show(this,
				getString(R.string.please_wait), msg, true);
	}

	void runInBackground(Runnable r, String backgroundName,
			String msg) {
		// The thread starts before the dialog appears. The task's own code ends the dialog, or
		// onPause dismisses it.
		new Thread(null, r, backgroundName).start();
		showProgress(msg);
	}
	public void retweetOnClick(View v) {
		switch (v.getId()) {
		case R.id.retweetIcon:
			if (AppNavigator.checkNetwork(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(this.getString(R.string.reader_retweet_confirm))
				.setCancelable(false)
				.setPositiveButton(
					this.getString(R.string.yes_btn),
					new RetweetConfirmListener(this, v)
					)
				.setNegativeButton(
					this.getString(R.string.no_btn),
					new CancelDialogListener(this)
					);
				builder.create().show();			
			}
			break;
		}
	}

	// scroll listener for the scroll sound
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a touch-driven scroll plays the sound. Flings and idle states are ignored.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			T4TApplication.soundPlayer.playSound(SoundEvent.SCROLL_SLOW);
		break;
		}
	}

	public void conversationOnClick(View v) {
		if (AppNavigator.checkNetwork(this)) {
			// The view's tag must hold the tweet id as a Long, which FetchConversationRunnable
			// uses to load the conversation.
			Long tweetId = (Long)v.getTag();
	    		Runnable getTweetsRun = new FetchConversationRunnable(this, tweetId);
	    		runInBackground(getTweetsRun, "GetConversationInBackground", getString(R.string.retrieving_conversation));
		}
	}
}
