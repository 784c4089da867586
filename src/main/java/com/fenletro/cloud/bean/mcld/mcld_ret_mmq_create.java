/*
 * Reply subclass that adds nothing to the fields inherited from mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_mmq_create extends mcld_ret {
}
