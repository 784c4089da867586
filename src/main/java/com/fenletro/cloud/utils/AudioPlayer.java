package com.fenletro.cloud.utils;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays a buffer of PCM samples through an AudioTrack with the rate, channel mask and encoding
 * of its AudioParam. play() writes the whole buffer and returns when it is written; the state it
 * passes through (PlayState) goes to the handler, when there is one.
 */
public class AudioPlayer implements PlayState {
	private final Handler mHandler;
	private AudioParam mAudioParam;
	private byte[] mData;
	private AudioTrack mAudioTrack;
	/**
	 * volatile, so a write on one thread is seen by reads on others.
	 */
	public volatile boolean isStop = true;

	public AudioPlayer(Handler handler) {
		mHandler = handler;
	}

	public void setAudioParam(AudioParam audioParam) {
		mAudioParam = audioParam;
	}

	public void setDataSource(byte[] data) {
		mData = data;
	}

	/** Makes the AudioTrack; false when there is no data or parameters, or the track fails. */
	public boolean prepare() {
		if (mData == null || mAudioParam == null) {
			return false;
		}
		try {
			int minSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
					mAudioParam.mSampBit, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			return false;
		}
		notify(MPS_PREPARE);
		return true;
	}

	public void play() {
		// The field is read once, because stopAudioTrack sets it to null.
		AudioTrack track = mAudioTrack;
		if (track == null) {
			return;
		}
		isStop = false;
		notify(MPS_PLAYING);
		track.play();
		// In MODE_STREAM this blocks until the whole buffer is queued.
		track.write(mData, 0, mData.length);
	}

	public void stopAudioTrack() {
		isStop = true;
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		// MPS_UNINIT is sent even when there was no track.
		notify(MPS_UNINIT);
	}

	private void notify(int state) {
		if (mHandler != null) {
			// The state is the message's what.
			mHandler.obtainMessage(state).sendToTarget();
		}
	}
}
