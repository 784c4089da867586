package com.fenletro.cloud.bean.mcld;

//get	/snapshot	获取某张快照
//    resp:
public class mcld_ctx_snapshot_get extends mcld_ctx {
	/**
	 * Null until set; it is the only field added to mcld_ctx.
	 */
	public String token;//string	获取原图的token	

}
