/*
 * Reply subclass that adds nothing to the fields inherited from mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_account_passwd_reset extends mcld_ret {
}
