/*
 * Extends mcld_ctx with one mcld_schedule_info object carrying the schedule.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_schedule_set extends mcld_ctx {

    public mcld_schedule_info schedule_info;//    mcld_schedule_info       排班信息
}
