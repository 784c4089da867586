/*
 * Reply subclass that adds two strings: mobile and email.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_forget_password extends mcld_ret
{
    public String mobile;
    public String email;
}
