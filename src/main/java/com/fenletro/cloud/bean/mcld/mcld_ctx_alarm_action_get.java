package com.fenletro.cloud.bean.mcld;

//get	/alarm_acion	获取警报事件
//    resp:
//enum	status_enum
public class mcld_ctx_alarm_action_get extends mcld_ctx {


	
	   
}
