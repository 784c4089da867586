package com.fenletro.cloud.bean.mcld;

/**
 * 获取设备时区列表返回码
 *
 */
public class mcld_ret_time_zone_get extends mcld_ret {

    /**
     * 城市列表 [+0100][伦敦]
     */
    public String [] zoneArray;

    /**
     * 时区列表 维也纳、柏林、罗马、斯德哥尔摩、巴黎、贝尔格莱德
     */
    public String [] cityArray;

    /**
     * utc 列表 3,6,9,12
     */
    public String [] utcArray;
}
