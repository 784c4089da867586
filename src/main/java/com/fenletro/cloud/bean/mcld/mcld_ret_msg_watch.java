/*
 * Reply holding one sn string and an array of mcld_msg entries.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_msg_watch extends mcld_ret {
	public String sn;
	public mcld_msg[] msgs;
}
