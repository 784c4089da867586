package com.fenletro.cloud.bean.mcld;

//get	/scene	情景模式　
//    resp:
//enum	status_enum
public class mcld_ctx_scene_get extends mcld_ctx {

	

}
