/*
 * Plays short effect sounds from a pool filled from asset files. Loading is asynchronous:
 * loadSounds queues one file per event. Playback stays silent until the pool reports a finished
 * load, sound is enabled and the device is not muted.
 */
package com.galvilin.t4t;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundManager {
	final T4TApplication application;
	private boolean soundEnabled;
	private SoundPool soundPool;
	/**
	 * Indexed by each event's code, and sized to the number of events, so codes must run from 0
	 * upward with no gaps.
	 */
	private int[] soundIds;
	private int volume;
	boolean loaded;

	public SoundManager(T4TApplication application) {
		this.application = application;
		this.soundEnabled = false;
		this.volume = 90;
		this.loaded = false;

		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		soundIds = new int[SoundEvent.values().length];
	}

    public void loadSounds(String theme) {
		for (SoundEvent e : SoundEvent.values()) {
			// Example: theme "classic" and SEND_TWEET load "sounds/classic.2.wav"; a missing file
			// leaves that slot at 0.
			String fileName = "sounds/" + theme + "." + e.getCode() + ".wav";

			try {
				AssetFileDescriptor descriptor = application.getAssets().openFd(fileName);
				int id = this.soundPool.load(descriptor, 1);
				this.soundIds[e.getCode()] = id;
				// The pool keeps its own copy of the file descriptor.
				descriptor.close();
			}
			catch (IOException e1) {
				// Missing sound assets are skipped
			}
			catch (Exception e1) {
			}
		}
	}

    public void playSound(SoundEvent event) {

		if (!this.isMuted() && this.isLoaded() && this.isSoundEnabled()) {
			try {
				// Volume is a percentage, so the default 90 becomes 0.9 on both channels. The
				// sound plays once, at normal rate.
				float vol = (float) this.volume / 100f;
	            this.soundPool.play(this.soundIds[event.getCode()], vol, vol, 1, 0, 1.0f);
			}
			catch (Exception e) {
			}
		}
	}

    private boolean isMuted() {
	    //if the phone is in mute mode, don't play anything
	    if (application.isSamsung) {
	        // Starts non-zero so that a failed volume query does not count as muted.
	        int volume = 1;
	        try { volume = application.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); }
	        catch(Exception e) { /*do nothing*/ }
	        if (volume == 0) return true;
	    }
	    return false;
    }

    public boolean isSoundEnabled() {
		return this.soundEnabled;
	}

    public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled;
	}

    public boolean isLoaded() {
		return this.loaded;
	}

    public void setVolume(int volume) {
		this.volume = volume;
	}
}
