package com.fenletro.cloud.bean.mcld;

/**
 * 设置设备时间设置返回码
 *
 */
public class mcld_ret_time_set extends mcld_ret {

}
