/*
 * Reply holding frame, sn, token and type strings plus an untyped img object.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_pic_get extends mcld_ret {
	public String frame;
	public String sn;
	public String token;
  	public String type;
	public Object img;
}
