/*
 * Reply subclass that carries just the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exdev_set extends mcld_ret {
}
