/*
 * Plays MP3 files bundled under the assets folder "Audio" through one shared MediaPlayer held by a
 * lazily created singleton. Each playBundleAudio overload fills in a default and calls the
 * three-argument version. That version checks the asset exists, releases any previous player via
 * stopAudio, then builds, prepares and starts a new one. The stored completion listener is
 * attached at start, so setting it only affects players started afterwards.
 */
package com.zalvino.gentundercover.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.zalvino.gentundercover.GentUndercover;

import java.io.IOException;
import java.util.Arrays;

public class AudioUtil {

	private static String TAG = AudioUtil.class.getSimpleName();
	/**
	 * Created on the first call to sharedAudioUtil; the constructor is protected, so other code
	 * goes through that method.
	 */
	protected static AudioUtil instance = null;
	/**
	 * Null when nothing has been started, after stopAudio, or after a failed prepare; otherwise
	 * the player from the last start.
	 */
	protected MediaPlayer player;
	protected MediaPlayer.OnCompletionListener onCompletionListener;
	
	public static AudioUtil sharedAudioUtil() {
		if (instance == null) {
			instance = new AudioUtil();
		}
		
		return instance;
	}

	
	public MediaPlayer.OnCompletionListener getOnCompletionListener() {
		return onCompletionListener;
	}


	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}


	protected AudioUtil() {
		
	}
	
	/**
	 * Defaults to stopAudioAlreadyPlaying=true
	 * @param name
	 */
	public void playBundleAudio(String name) {
		playBundleAudio(name, true);
	}

	/**
	 * Defaults to loop=false
	 * @param name
	 * @param stopAudioAlreadyPlaying
	 */
	public void playBundleAudio(String name, boolean stopAudioAlreadyPlaying) {
		playBundleAudio(name, stopAudioAlreadyPlaying, false);
	}
	
	public void playBundleAudio(String name, boolean stopAudioAlreadyPlaying, boolean loop) {
		Logger.logDebug(TAG, Log.VERBOSE, "Playing audio file: " + name);
		String fileName = name + ".mp3";
		
		// Stays empty if listing fails, so the check below then treats every name as missing and
		// returns without playing.
		String[] audioList = {};
		
		try {
			audioList = GentUndercover.getAppContext().getAssets().list("Audio");
		} catch (IOException e) {
			Logger.logError(GentUndercover.getAppContext(), TAG, "Can't get assets list", e);
		}
		
		if (!Arrays.asList(audioList).contains(fileName)) {
			Logger.logError(GentUndercover.getAppContext(), TAG, "Audio file " + name + "does not exist", null);
			return;
		}

		// A new sound replaces the current one when stopping is allowed or nothing is playing.
		// With stopAudioAlreadyPlaying false and a sound still playing, the request is dropped,
		// not queued.
		if (stopAudioAlreadyPlaying || player == null || !player.isPlaying()) {

			stopAudio();

			player = new MediaPlayer();

			try {
				AssetFileDescriptor afd = GentUndercover.getAppContext().getAssets().openFd("Audio/" + name + ".mp3");
			    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			    afd.close();
			} catch (IllegalArgumentException e) {
				Logger.logError(GentUndercover.getAppContext(), TAG, "Error while setting datasource audio player: IllegalArgumentException", e);
			} catch (IllegalStateException e) {
				Logger.logError(GentUndercover.getAppContext(), TAG, "Error while setting datasource audio player: IllegalStateException", e);
			} catch (IOException e) {
				Logger.logError(GentUndercover.getAppContext(), TAG, "Error while setting datasource audio player: IOException", e);
			}

			try {
				player.prepare();
			}
			catch (IOException ioe) {
				// Releasing here sets player to null, which the check below uses to skip starting
				// an unprepared player.
				stopAudio();
				Logger.logDebug(TAG, 1, "Error in mediaplayer prepare()");
			}

			if (player == null) {
				Logger.logDebug(TAG, 1, "Error while initializing audio");
			}
			else {
				player.setVolume(1, 1);
				player.setLooping(loop);
				player.setOnCompletionListener(onCompletionListener);
				player.start();
			}
		}
		else {
			Logger.logDebug(TAG, 1, "Other audio file is still playing, and will not be stopped");
		}
	}

	public void stopAudio() {
		try {
			if (player != null) {
				if (player.isPlaying()) player.stop();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
		}
	}

}
