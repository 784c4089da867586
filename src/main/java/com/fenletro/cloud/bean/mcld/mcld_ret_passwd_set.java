/*
 * Empty reply subclass that holds only the fields inherited from mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_passwd_set extends mcld_ret {
}
