package com.fenletro.cloud.bean.mcld;

/**
 * 设置设备时区返回码
 *
 */
public class mcld_ret_time_zone_set extends mcld_ret {

}
