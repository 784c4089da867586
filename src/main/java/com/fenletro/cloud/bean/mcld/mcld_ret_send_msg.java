/*
 * Reply subclass that adds one untyped field, obj, beside the inherited refer.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_send_msg extends mcld_ret
 {
    public Object obj;
}
