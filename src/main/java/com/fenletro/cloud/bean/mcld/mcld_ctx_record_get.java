package com.fenletro.cloud.bean.mcld;

//get	/record	获取录像参数
//    resp:
//enum	status_enum
public class mcld_ctx_record_get extends mcld_ctx {

	

}
