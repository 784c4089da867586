/*
 * Extends mcld_ctx with a start and end time held as longs, plus dev_sn.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_play_segs_get extends mcld_ctx {
    public long start_time;
    public long end_time;
    public String dev_sn;
}
