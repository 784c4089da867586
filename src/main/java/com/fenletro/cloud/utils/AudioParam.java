/*
 * Plain holder of three public int audio settings, without behavior.
 */
package com.fenletro.cloud.utils;

public class AudioParam {

	public int mFrequency;
	public int mChannel;
	public int mSampBit;
}
