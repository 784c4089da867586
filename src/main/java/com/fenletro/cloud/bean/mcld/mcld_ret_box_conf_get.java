/*
 * Reply holding a username, a password and two int flags: connect and enable.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_box_conf_get extends mcld_ret {
    public String password;
    public String username;
    public int connect;
    public int enable;
}
