/*
 * Reply subclass that adds three error-code strings for user and password failures.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_account_active extends mcld_ret {
	public static final String ERR_INVALID_USER = "err.sign_in.user.invalid";
	public static final String ERR_INACTIVE_USER = "err.sign_in.user.inactive";
	public static final String ERR_INVALID_PASS = "err.sign_in.pass.invalid";
}
