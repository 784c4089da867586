package com.fenletro.cloud.bean.mcld;

//get	/audio	获取音频参数
//    resp:
//enum	status_enum
public class mcld_ctx_audio_get extends mcld_ctx {

	

}
