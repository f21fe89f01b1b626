/*
 * Stand-in for the Nokia UI API class com.nokia.mid.sound.Sound, which no package registry serves.
 * It is not the phone maker's code: it holds only what GameScreen calls, and plays WAV data through
 * javax.sound.sampled. Where the machine has no audio line, play throws and GameScreen's own catch
 * takes it.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int FORMAT_WAV = 5;

	private byte[] data;
	private Clip clip;

	/**
	 * GameScreen only builds a driver with this and gives it its WAV through init before any play,
	 * so the tone itself is never made.
	 */
	public Sound(int freq, long duration) {
	}

	public void init(byte[] data, int type) {
		stop();
		this.data = data;
	}

	/** Plays the data loop times; 0 loops until stop. */
	public void play(int loop) {
		stop();
		try {
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			clip = null;
			throw new IllegalStateException("Cannot play sound: " + e);
		}
		clip.loop(loop - 1);
	}

	public void stop() {
		if (clip != null) {
			clip.stop();
			clip.close();
			clip = null;
		}
	}

	public int getState() {
		return clip != null && clip.isRunning() ? SOUND_PLAYING : SOUND_STOPPED;
	}
}
