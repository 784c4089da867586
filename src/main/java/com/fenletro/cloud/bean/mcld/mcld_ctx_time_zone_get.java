package com.fenletro.cloud.bean.mcld;

//get    /time_zone    获取时区
//    resp:
//enum    status_enum
public class mcld_ctx_time_zone_get extends mcld_ctx {

	
}
