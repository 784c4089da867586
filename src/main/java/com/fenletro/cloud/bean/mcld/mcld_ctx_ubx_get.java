package com.fenletro.cloud.bean.mcld;

//get	/ubx	获取ubx参数
//    resp:
public class mcld_ctx_ubx_get extends mcld_ctx {

	

}
