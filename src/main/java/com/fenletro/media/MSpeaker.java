/*
 * Plays PCM in stream mode between start and stop. The AudioTrack is created on the first sample
 * and replaced whenever a sample arrives with a different positive rate.
 */
package com.fenletro.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the 16-bit mono PCM samples that Mec hands over through an AudioTrack, made anew when the
 * sample rate changes.
 */
public class MSpeaker {

	static final int DEFAULT_SAMPLE_RATE = 16000;

	AudioTrack mAudioTrack = null;
	int mSampleRate = DEFAULT_SAMPLE_RATE;
	boolean mStarted = false;

	/**
	 * Malformed JSON returns -1 and leaves mStarted as it was; a missing sample_rate falls back to
	 * 16000.
	 */
	public synchronized int start(String params) {
		try {
			mSampleRate = new JSONObject(params).optInt("sample_rate", DEFAULT_SAMPLE_RATE);
		} catch (JSONException e) {
			return -1;
		}
		mStarted = true;
		return 0;
	}

	public synchronized void stop() {
		mStarted = false;
		release();
	}

	public synchronized void writeSample(byte[] data, int size, int sampleRate) {
		if (!mStarted || data == null || size <= 0) {
			return;
		}
		// A rate of 0 or less keeps the current one.
		if (sampleRate > 0 && sampleRate != mSampleRate) {
			release();
			mSampleRate = sampleRate;
		}
		if (mAudioTrack == null) {
			// getMinBufferSize returns a negative error code for unsupported settings, which the
			// 4096-byte floor covers; at 16000 Hz and 2 bytes per sample, 4096 bytes hold 128 ms.
			int bufferSize = Math.max(AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 4096);
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			mAudioTrack.play();
		}
		mAudioTrack.write(data, 0, size);
	}

	private void release() {
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
