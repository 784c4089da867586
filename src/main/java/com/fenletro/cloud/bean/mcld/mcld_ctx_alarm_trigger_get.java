package com.fenletro.cloud.bean.mcld;

//get	/alarm_trigger	获取报警触发
//    resp:
//enum	status_enum
public class mcld_ctx_alarm_trigger_get extends mcld_ctx {
    
	
}
