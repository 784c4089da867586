package com.fenletro.cloud.bean.mcld;

//get	/pic	获取某个快照
//    resp:
public class mcld_ctx_pic_get extends mcld_ctx {
	public String  type ; //camera /sd
	public int flag;//0 取全景图  1，取大缩略图 2，取小缩略图
	public String token;//string	获取原图的token	
	/**
	 * localDevIp stays null unless it is set; it is the fourth field added.
	 */
	public String localDevIp;

}
