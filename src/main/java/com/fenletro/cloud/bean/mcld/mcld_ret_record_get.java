/*
 * Reply with enable, full_time and sd_ready ints plus an array of mcld_cls_wtime entries.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_record_get extends mcld_ret {
	public int enable;
    public int full_time;
	public int sd_ready;
    public mcld_cls_wtime times[];
}
