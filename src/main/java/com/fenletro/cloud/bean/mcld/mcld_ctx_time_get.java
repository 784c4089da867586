package com.fenletro.cloud.bean.mcld;

//get	/time	获取时间信息
//    resp:
//enum	status_enum
public class mcld_ctx_time_get extends mcld_ctx {


	
}
