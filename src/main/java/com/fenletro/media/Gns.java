/*
 * Creates the platform noise suppressor for an AudioRecord's audio session when the object is
 * built. It turns the suppressor on when the platform reports it available, then logs availability
 * and the enabled state.
 */
package com.fenletro.media;

import android.media.AudioRecord;
import android.media.audiofx.NoiseSuppressor;

import com.fenletro.util.MLog;

public class Gns {
	
	AudioRecord mAudioRecord = null;
	int mAudioSessionId = 0;
	NoiseSuppressor mNs = null;
	boolean mNsValid = false;
	boolean mNsEnable = false;
	
	public Gns (AudioRecord pAudioRecord) {
		mAudioRecord = pAudioRecord;
		mAudioSessionId = pAudioRecord.getAudioSessionId();
		
		mNs = NoiseSuppressor.create(mAudioSessionId);
		mNsValid = NoiseSuppressor.isAvailable();
		if (mNsValid) {
			mNs.setEnabled(true);
			// Reading the flag back makes the log show the effect's real state rather than the
			// request.
			mNsEnable = mNs.getEnabled();
		}
		MLog.i("mNsValid = " + mNsValid + ", mNsEnable = " + mNsEnable);
	}

}
