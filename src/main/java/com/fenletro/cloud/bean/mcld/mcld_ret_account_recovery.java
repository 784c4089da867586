/*
 * Reply subclass with no members beyond those inherited from mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_account_recovery extends mcld_ret {
}
