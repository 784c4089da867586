/*
 * Empty reply subclass that holds only the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exdev_del extends mcld_ret {
}
