package com.galvilin.t4t;

/**
 * Loads data in a new thread and then updates the UI
 *
 */
class LoadDataRunnable implements Runnable {
	final ReaderActivity activity;
	
	LoadDataRunnable(ReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// A failure in either load is only logged; the UI refresh still runs afterwards.
		try {
			activity.loadTimelineCache();
			activity.loadRetweetsAndMentions();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// View changes must run on the main thread.
		activity.runOnUiThread(activity.refreshRunnable);
		
	}
}
