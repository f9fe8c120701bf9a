/*
 * Plays short beeps on the notification stream through one lazily created ToneGenerator. play(2)
 * gives a double beep and any other value a single one, each lasting 200 ms.
 */
package com.selverio.bluetoothpic.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 提示音：1 设备已连接（一声），2 收到读数（两声）
 */
public class MusicPlayer {

	private static MusicPlayer instance;
	private ToneGenerator tone;

	private MusicPlayer(Context context) {
		try {
			tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
		} catch (RuntimeException e) {
			// If construction fails, tone stays null, and every later play call returns silently.
			tone = null;
		}
	}

	public static synchronized MusicPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new MusicPlayer(context);
		}
		return instance;
	}

	public void play(int sound) {
		if (tone == null) {
			return;
		}
		tone.startTone(sound == 2 ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_BEEP, 200);
	}
}
