/*
 * Reply subclass that carries only the fields inherited from mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_dev_del extends mcld_ret {
}
