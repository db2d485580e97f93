/*
 * Marks the sound manager as loaded as soon as the pool reports any finished load, whatever status
 * the pool reports.
 */
package com.galvilin.t4t;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final SoundManager soundManager;
	
	SoundLoadListener(SoundManager soundManager) {
		this.soundManager = soundManager;
	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int loadId, int status) {
		this.soundManager.loaded = true;
	}
}
