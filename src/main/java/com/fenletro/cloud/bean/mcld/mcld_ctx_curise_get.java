package com.fenletro.cloud.bean.mcld;

//get	/curise	获取巡航设置信息
//    resp:
//enum	status_enum
public class mcld_ctx_curise_get extends mcld_ctx {
    

	

}
