/*
 * A MediaPlayer that tracks its own pause in mHasPaused: pause and resume each act once in turn,
 * start only starts a player that is not playing, and stop runs only while playing or paused.
 */
package com.tencent.jni;

import android.media.MediaPlayer;

class MyMediaPlayer extends MediaPlayer {
	private boolean mHasPaused = false;
	@Override
	public void pause() {
		if (!mHasPaused) {
			if (isPlaying()) {
				super.pause();
			}
			mHasPaused = true;
		}
	}
	@Override
	public void start()	{
		if (!isPlaying()) {
			super.start();
			mHasPaused = false;
		}
	}
	@Override
	public void stop() {
		if (isPlaying() || mHasPaused) {
			super.stop();
			mHasPaused = false;
		}
	}
	
	// continues playback only after a previous pause()
	public void resume() {
		if (mHasPaused) {
			if (!isPlaying()) {
				super.start();
			}
			mHasPaused = false;
		}
	}
	final JNIInterface owner;
	
	public MyMediaPlayer(final JNIInterface jniInterface) {
		
		super();
		
		owner = jniInterface;
	}
}
