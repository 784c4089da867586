package com.fenletro.cloud.bean.mcld;

//get	/alarm_mask	获取移动侦测画面遮盖
//    resp:
//enum	status_enum
public class mcld_ctx_alarm_mask_get extends mcld_ctx {

	

}
