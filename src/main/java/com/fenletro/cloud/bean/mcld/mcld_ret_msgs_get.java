/*
 * Reply holding a page of mcld_msg entries with max_id, min_id, bound and total counts.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_msgs_get extends mcld_ret {
	public int max_id;
	public int min_id;
	public int bound;
	public int total; // 总数
	public mcld_msg[] msgs; // 消息列表
}
