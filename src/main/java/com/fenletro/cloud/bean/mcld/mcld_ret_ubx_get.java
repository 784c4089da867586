/*
 * Result holder that adds two string fields, mode and wind_speed, to mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

/**
 * 获取ubx设置返回码
 */
public class mcld_ret_ubx_get extends mcld_ret {

	public String mode;
	public String wind_speed;
}
