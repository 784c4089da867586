/*
 * Reply carrying two int levels: mic_level and speaker_level.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_audio_get extends mcld_ret {
	public int mic_level;
	public int speaker_level;
}
