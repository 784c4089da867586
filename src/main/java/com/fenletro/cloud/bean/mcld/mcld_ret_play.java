/*
 * Reply subclass that adds two strings: url and sn.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_play extends mcld_ret {
	public String url;
	public String sn;
}
