/*
 * Extends mcld_ctx with two integers, speaker_level and mic_level.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_audio_set extends mcld_ctx {

    public int speaker_level;            //int [0,1,2,3,4,5,6,7],[0~100]	音量 最低~最高
    public int mic_level;
 
}
