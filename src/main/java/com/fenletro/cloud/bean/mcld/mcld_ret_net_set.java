/*
 * Reply subclass that adds one int field, reboot_needed, which starts at 0.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_net_set extends mcld_ret {
    public int reboot_needed;
}
