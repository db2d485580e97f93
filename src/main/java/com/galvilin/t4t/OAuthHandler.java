package com.galvilin.t4t;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import twitter4j.TwitterException;

/**
 * Progress and results of AccessTokenTask: 2 loads the URL in obj, 1 opens the tabs, and 800 and
 * 801 start a phase. 802 sets the maximum from an Integer in obj and shows the dialog, 803 adds
 * one step, and 0 reports the TwitterException in obj.
 */
class OAuthHandler extends Handler {

	final OAuthAccessTokenActivity activity;
	
	OAuthHandler(OAuthAccessTokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (OAuthAccessTokenActivity.progressDialog != null) {
			OAuthAccessTokenActivity.progressDialog.dismiss();
		}
		super.handleMessage(msg);
		switch (msg.what) {
		case 2: // load the given URL
			String url = (String) msg.obj;
			activity.webView.loadUrl(url);
			break;
		case 1: // loading finished
			activity.startActivity(new Intent(activity, TabWidgetActivity.class));
			break;
		case 800: // downloading tweets
			// The progress is reset while the dialog still shows, as a dismissed ProgressDialog
			// drops it; the dialog is shown again only when 802 arrives.
			if (OAuthAccessTokenActivity.setupDialog != null) {
				OAuthAccessTokenActivity.setupDialog.setProgress(0);
				OAuthAccessTokenActivity.setupDialog.dismiss();
			}
			OAuthAccessTokenActivity.setupDialog.setMax(10);
			OAuthAccessTokenActivity.setupDialog.setMessage(activity.getString(R.string.downloading_tweets_for_user));
			break;
		case 801: // downloading mentions
			if (OAuthAccessTokenActivity.setupDialog != null) {
				OAuthAccessTokenActivity.setupDialog.setProgress(0);
				OAuthAccessTokenActivity.setupDialog.dismiss();
			}
			OAuthAccessTokenActivity.setupDialog.setMax(10);
			OAuthAccessTokenActivity.setupDialog.setMessage(activity.getString(R.string.downloading_mentions_for_user));
			break;
		case 802: // set the progress maximum
			Integer max = (Integer) msg.obj;
			// A null obj leaves the maximum and visibility as they were.
			if (max != null) {
				OAuthAccessTokenActivity.setupDialog.setMax(max);
				OAuthAccessTokenActivity.setupDialog.show();
			}
			break;
		case 803: // increment the progress
			OAuthAccessTokenActivity.setupDialog.incrementProgressBy(1);
			break;
		case 0: // error
			if (OAuthAccessTokenActivity.setupDialog != null) {
				OAuthAccessTokenActivity.setupDialog.dismiss();
			}
			TwitterException e = (TwitterException) msg.obj;
			e.printStackTrace();
			AppNavigator.showTwitterError(activity, e, 0);
		}
	}
}
