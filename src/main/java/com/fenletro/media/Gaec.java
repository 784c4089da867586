/*
 * Turns on the platform acoustic echo canceler for an AudioRecord's audio session when the object
 * is built. It enables the effect only when support is reported and an instance was created, then
 * logs both flags.
 */
package com.fenletro.media;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;

import com.fenletro.util.MLog;

public class Gaec {
	
	AudioRecord mAudioRecord = null;
	int mAudioSessionId = 0;
	AcousticEchoCanceler mAec = null;
	boolean mAecValid = false;
	boolean mAecEnable = false;
	
	public Gaec (AudioRecord pAudioRecord) {
		mAudioRecord = pAudioRecord;
		mAudioSessionId = pAudioRecord.getAudioSessionId();
		
		mAec = AcousticEchoCanceler.create(mAudioSessionId);
		// create can return null when the effect cannot be made, so both conditions guard the
		// setEnabled call.
		mAecValid = AcousticEchoCanceler.isAvailable() && mAec != null;
		if (mAecValid) {
			mAec.setEnabled(true);
			mAecEnable = mAec.getEnabled();
		}
		MLog.i("mAecValid = " + mAecValid + ", mAecEnable = " + mAecEnable);
	}

}
