/*
 * Reply subclass that adds one error-code constant, ERR_INVALID_PASS.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_account_passwd_set extends mcld_ret {
	public static final String ERR_INVALID_PASS = "err.pass.invalid";

}
