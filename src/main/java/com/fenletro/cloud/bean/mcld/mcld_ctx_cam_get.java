package com.fenletro.cloud.bean.mcld;

//get	/cam	获取图像参数
//    resp:
//enum	status_enum
public class mcld_ctx_cam_get extends mcld_ctx {

	

}
