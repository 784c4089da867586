package com.fenletro.cloud.bean.mcld;

//get	/sd	获取SD参数
//    resp:
//enum	status_enum
public class mcld_ctx_sd_get extends mcld_ctx {

	

}
