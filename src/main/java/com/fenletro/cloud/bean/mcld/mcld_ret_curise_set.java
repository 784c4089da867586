/*
 * Reply subclass with nothing beyond the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_curise_set extends mcld_ret {
}
