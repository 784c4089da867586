/*
 * Reply subclass with no members of its own beyond mcld_ret's.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_box_set extends  mcld_ret {
}
