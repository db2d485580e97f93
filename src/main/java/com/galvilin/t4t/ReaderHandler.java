/*
 * Turns the results of the reader's background tasks into UI changes: dialogs, progress updates, a
 * reload of the reader through onResume, or a new T4TService start. Each message first dismisses
 * the secondary dialog, then acts on its what; a what not listed in a case does nothing more. The
 * setup progress dialog is sized and shown by 802, advanced by 803, reset by 801 and closed by
 * 800.
 */
package com.galvilin.t4t;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Results of the reader's background tasks: 0 a TwitterException in obj, 1 a delete or retweet
 * done, 10 a conversation list, 11 and 12 an AdapterHolder of older tweets, 13 a User, 14 a user
 * followed, 800 to 803 the refresh progress, 900 a picture too large and 901 an avatar uploaded.
 */
class ReaderHandler extends Handler {

	final ReaderActivity activity;

	ReaderHandler(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The secondary dialog covers every task started through runInBackground or the user menu.
		if (activity.secondaryDialog != null) {
			activity.secondaryDialog.dismiss();
		}
		super.handleMessage(msg);
		switch (msg.what) {
		case 0: // error
			// The progress dialog is dismissed too, so an error during a refresh does not leave it
			// open over the error dialog.
			activity.setupDialog.dismiss();
			AppNavigator.showTwitterError(activity, (TwitterException) msg.obj, 0);
			break;
		case 1: // deleted or retweeted: fetch the signed-in user's tweets again
			startService("LOGINS_ONLY");
			break;
		case 10: // conversation loaded
			activity.conversationDialog = new ConversationDialog(activity, activity, (List) msg.obj);
			activity.conversationDialog.show();
			// Called after show, so the last tweet of the conversation is in view.
			activity.conversationDialog.scrollToLast();
			break;
		case 11: // older tweets of a followed user
		case 12: // older tweets of the signed-in user
			AdapterHolder holder = (AdapterHolder) msg.obj;
			// 11 reloads the retweets cache and 12 the timeline cache, each only for the one user
			// the task fetched, before the row's adapter is told to redraw.
			TimelineCache store = msg.what == 11 ? activity.retweetsCache : activity.timelineCache;
			store.reloadUser(activity, holder.userName);
			holder.adapter.notifyDataSetChanged();
			break;
		case 13: // profile loaded
			activity.profileDialog = new ProfileDialog(new AppNavigator(), activity, (User) msg.obj, activity);
			activity.profileDialog.show();
			break;
		case 14: // user followed: fetch the users without tweets
			startService("UNCACHED_USERS_ONLY");
			break;
		case 802: // set the progress maximum
			// obj must be an Integer, the number of steps; each 803 then adds one, so the bar is
			// full after that many steps.
			activity.setupDialog.setMax((Integer) msg.obj);
			activity.setupDialog.show();
			break;
		case 803: // one step done
			activity.setupDialog.incrementProgressBy(1);
			break;
		case 801: // downloading mentions
			// reset while it still shows: a dismissed ProgressDialog drops the progress
			activity.setupDialog.setProgress(0);
			activity.setupDialog.dismiss();
			// After this the dialog is hidden with progress 0, maximum 10 and the mentions
			// message, until a later 802 sets the maximum and shows it again.
			activity.setupDialog.setMax(10);
			activity.setupDialog.setMessage(activity.getString(R.string.downloading_mentions_for_user));
			break;
		case 800: // refresh done
			activity.setupDialog.dismiss();
			activity.onResume();
			break;
		case 900: // picture over 700 KB
			AppNavigator.showErrorDialog(activity, activity.getString(R.string.reader_avatar_too_large));
			break;
		case 901: // avatar uploaded
			activity.onResume();
			break;
		}
	}

	/**
	 * Starts T4TService through the application context with one boolean extra set to true, which
	 * tells the service which users to fetch.
	 */
	private void startService(String extra) {
		Intent i = new Intent(activity.getApplicationContext(), T4TService.class);
		i.putExtra(extra, true);
		activity.getApplicationContext().startService(i);
	}
}
