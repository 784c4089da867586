/*
 * Extends mcld_ctx with user, mobile, email and lang strings.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_forget_password extends mcld_ctx {
    public String user;
    public String mobile;
    public String email;
    public String lang;
}
