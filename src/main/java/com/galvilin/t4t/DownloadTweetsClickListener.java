package com.galvilin.t4t;

import android.content.DialogInterface;

class DownloadTweetsClickListener implements DialogInterface.OnClickListener {
	
	final ReaderActivity activity;

	DownloadTweetsClickListener(ReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
						// The same setupDialog is dismissed and then shown again, with its
						// progress reset to 0 of 10 once it shows (a dismissed ProgressDialog
						// drops the progress).
						if(activity.setupDialog!=null) {
							activity.setupDialog.dismiss();
						}
						activity.setupDialog.setMax(10);
						activity.setupDialog.setMessage(activity.getString(R.string.downloading_tweets_for_user));
						activity.setupDialog.show();
						activity.setupDialog.setProgress(0);
						FetchAllUsersTask task=new FetchAllUsersTask(activity);
						// The task runs on its own thread; a null group puts it in the current
						// thread's group.
						new Thread(null, task, "RefreshTweetsBackgroundThread").start();
	}
}
