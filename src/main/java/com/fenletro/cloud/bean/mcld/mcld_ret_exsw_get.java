/*
 * Reply subclass that adds a single int field, enable.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exsw_get extends mcld_ret {
    public int enable;
}
