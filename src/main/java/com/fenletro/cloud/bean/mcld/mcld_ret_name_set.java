/*
 * Reply subclass that carries only the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_name_set extends mcld_ret {
}
