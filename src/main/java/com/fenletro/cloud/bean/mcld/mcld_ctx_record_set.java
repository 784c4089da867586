package com.fenletro.cloud.bean.mcld;

/**
 * Mode 0 is full-day, 1 loop and 2 timed; times holds weekly windows.
 */
public class mcld_ctx_record_set extends mcld_ctx {
    public int enable; //0 全天录像；  1 轮询录像；  2 定时录像
    public int full_time; 	   //int剩余多少时间覆盖,单位 s [10~180],60	定时时间
    public mcld_cls_wtime[] times;
}
