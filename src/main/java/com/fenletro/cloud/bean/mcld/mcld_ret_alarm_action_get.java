/*
 * Reply holding arrays of alarm actions and mcld_cls_wtime entries, plus three int flags.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_alarm_action_get extends mcld_ret {
	public mcld_cls_alarm_action[] actions;
    public int enable;
    public int enable_plan_alert;
    public int full_time;
    public mcld_cls_wtime[] times;
}
