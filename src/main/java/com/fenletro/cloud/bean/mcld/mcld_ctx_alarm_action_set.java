/*
 * Extends mcld_ctx with alarm enable flags, an array of weekly time windows, and one
 * mcld_cls_alarm_action.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_alarm_action_set extends mcld_ctx {
    public int enable;
    public int full_time;
    public int enable_plan_alert;
    public mcld_cls_wtime[] times;
    public mcld_cls_alarm_action action;
}
