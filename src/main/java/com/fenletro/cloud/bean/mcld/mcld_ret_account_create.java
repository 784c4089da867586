/*
 * Reply subclass that adds one error-code constant, ERR_USER_EXISTED.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_account_create extends mcld_ret {
	public static final String ERR_USER_EXISTED = "err.regist.user,existed";

}
