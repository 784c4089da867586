package com.fenletro.cloud.bean.mcld;

//get	/box_conf	获取盒子的配置列表
//    resp:
public class mcld_ctx_box_conf_get extends mcld_ctx {

	

}
