package com.fenletro.cloud.bean.mcld;

//get	/cache_clear	清除本地文件
//    resp:
//enum	status_enum
public class mcld_ctx_cache_clear extends mcld_ctx {

	

}
