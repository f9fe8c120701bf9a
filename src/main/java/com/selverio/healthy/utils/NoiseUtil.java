/*
 * Records mono 16-bit microphone audio on one background thread and posts a loudness value for
 * each chunk to the caller's handler until onDestory stops it. Calling getNoiseLevel while already
 * running does nothing.
 */
package com.selverio.healthy.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

/**
 * 麦克风噪音分贝：每 100 ms 读一段声音，算出分贝发给 handler（what = 分贝，obj = 是否为一秒的均值节点：
 * 每第 10 段为 true，接收方在该点求这一秒的平均）
 */
public class NoiseUtil {

	private static final int SAMPLE_RATE = 8000;
	/** 每段 100 ms */
	private static final int CHUNK = SAMPLE_RATE / 10;

	private volatile boolean running;
	private Thread thread;

	public void getNoiseLevel(final Handler handler) {
		if (running) {
			return;
		}
		int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer holds at least one 100 ms chunk: 800 samples of 2 bytes, or 1600 bytes.
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 2));
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				short[] buffer = new short[CHUNK];
				int count = 0;
				try {
					record.startRecording();
					while (running) {
						int n = record.read(buffer, 0, CHUNK);
						if (n <= 0) {
							// A failed or empty read waits 100 ms and retries instead of sending a
							// value.
							Thread.sleep(100);
							continue;
						}
						count++;
						Message message = handler.obtainMessage(decibel(buffer, n), count % 10 == 0);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// 录音失败或被中断
					if (thread == Thread.currentThread()) {
						// Only the thread that is still registered clears running, so a thread
						// dying after a restart leaves the new run's flag alone.
						running = false;
					}
				} finally {
					record.release();
				}
			}
		}, "NoiseUtil");
		thread.start();
	}

	/**
	 * 一段 16 位采样的分贝：10·log10(均方)，静音为 0
	 */
	static int decibel(short[] buffer, int n) {
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += (double) buffer[i] * buffer[i];
		}
		double mean = sum / n;
		// Values are relative to a sample value of 1. Samples of ±100 give a mean of 10000 and 40;
		// full-scale 32767 gives about 90. A mean below 1 returns 0 rather than a negative or
		// infinite log.
		return mean < 1 ? 0 : (int) Math.round(10 * Math.log10(mean));
	}

	public void onDestory() {
		running = false;
		if (thread != null) {
			// The interrupt wakes a pending retry sleep.
			thread.interrupt();
			thread = null;
		}
	}
}
