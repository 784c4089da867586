/*
 * Records 16-bit mono PCM on a background thread and passes fixed 2048-byte chunks to a Callback.
 * It can add the platform echo canceler, the noise suppressor, or the voice-communication source.
 * start reads JSON options, creates and starts the AudioRecord, then sets STATE_START before
 * launching the thread. stop only flips the state back to INIT; the thread notices, then stops and
 * releases its own recorder. Muting delivers a zero-filled chunk instead while capture continues.
 */
package com.fenletro.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.fenletro.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MMic {
	
	static final int DEFAULT_SAMPLE_RATE = 16000;
	/**
	 * 2048 bytes is 1024 16-bit samples, 64 ms at 16 kHz.
	 */
	static final int DEFAULT_CHUNK_SIZE = 2048;
	
	static final int STATE_INIT = 0;
	static final int STATE_START = 1;
	
	Callback mCallback = null;
	AudioRecord mAudioRecord = null;
	byte[] mBufPreview = null;
	byte[] mBufSilent = null;
	int mState = STATE_INIT;
	int mEnableGaec = 0;
	int mEnableGns = 0;
	int mEnableGvc = 0;
	boolean mMute = false;
	int mSampleRate = 0;
	int mBufferSize = 0;
	
	public int start(Callback callback, String pParam) {
		MLog.i("start:" + pParam);
		mCallback = callback;
		
		if (mState > STATE_INIT) {
			stop();
		}
		try {
			JSONObject jsonParam = new JSONObject(pParam);
			mSampleRate = jsonParam.optInt("sample_rate", DEFAULT_SAMPLE_RATE);
			
			mEnableGaec = jsonParam.optInt("gaec", 0);
			mEnableGns = jsonParam.optInt("gns", 0);
			mEnableGvc = jsonParam.optInt("gvc", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
		int minBufferSize =  AudioRecord.getMinBufferSize(mSampleRate, 
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		
		int audioSource = MediaRecorder.AudioSource.DEFAULT;
		if (mEnableGvc > 0 && Build.VERSION.SDK_INT >= 11) {
			audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		}
		
		// The recorder buffer holds at least 4096 bytes, two chunks.
		if (minBufferSize < 4096) 
			minBufferSize = 4096;
		
		mAudioRecord = new AudioRecord(
				audioSource, 
				mSampleRate, 
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, 
				minBufferSize);
		
		// The effects attach to the recorder's audio session and are only tried from API 16, where
		// these classes exist.
		if (Build.VERSION.SDK_INT >= 16) {
			if (mEnableGaec > 0) {
				new Gaec(mAudioRecord);
			}
			if (mEnableGns > 0) {
				new Gns(mAudioRecord);
			}
			
		}
        
		mBufPreview = new byte[DEFAULT_CHUNK_SIZE];
		mBufSilent = new byte[DEFAULT_CHUNK_SIZE];
		for (int i = 0; i < DEFAULT_CHUNK_SIZE; i++) {
			mBufSilent[i] = 0;
		}
        try {
        	mAudioRecord.startRecording();
        } catch (Exception e) {
			e.printStackTrace();
			return -1;
        }
		// The thread keeps its own reference, so when a later start replaces mAudioRecord the old
		// thread exits and releases only its own recorder.
		final AudioRecord record = mAudioRecord;
		Thread audioThread = new Thread("audio_record_thread") {
			public void run() {
				while (mState == STATE_START) {
					int bufferReadResult = record.read(mBufPreview, 0, DEFAULT_CHUNK_SIZE);
					if (bufferReadResult > 0) {
						synchronized (MMic.this) {
							// The check is repeated under the lock that stop takes, so once stop
							// has returned no further chunk is delivered.
							if (mState != STATE_START || record != mAudioRecord) {
								break;
							}
							if (mMute) {
								mCallback.onMicFrame(mBufSilent, DEFAULT_CHUNK_SIZE);
							} else {
								mCallback.onMicFrame(mBufPreview, DEFAULT_CHUNK_SIZE);
							}
						}
					} else {
						MLog.e("fail when mAudioRecord.read");
						break;
					}
				}
				record.stop();
				record.release();
			}
        };
        
        // Set before the thread starts, because the loop exits at once if it sees INIT.
        mState = STATE_START;
		audioThread.start();
		return 0;
	}
	
	/**
	 * Does not wait for the thread; the recorder is stopped and released by the thread after its
	 * current read returns.
	 */
	public int stop() {
		MLog.i("stop");
		if (mState > STATE_INIT) {
	        synchronized (this) {
	        	mState = STATE_INIT;
	        }
        }
		return 0;
	}
	
	public int ctrl(String method,String params) {
		MLog.i("ctrl( method: " + method + ", params: " + params + " )");
	    if (method.equals("mic.mute")) {
	    	// Mute only for the exact string {value:1}; any other params unmute.
	    	if (params.equals("{value:1}"))
	    		mMute = true;
        	else
                mMute = false;
		}
		return 0;
	}

	interface Callback {
		void onMicFrame(byte[] data, int size);
	}
}
