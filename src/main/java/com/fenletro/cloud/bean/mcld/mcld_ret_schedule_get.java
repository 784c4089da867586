/*
 * Reply subclass that holds a single mcld_schedule_info value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_schedule_get extends mcld_ret {
	public mcld_schedule_info schedule_info;
}
