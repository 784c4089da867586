/*
 * Reply subclass that adds nothing to the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_box_login extends  mcld_ret {
}
