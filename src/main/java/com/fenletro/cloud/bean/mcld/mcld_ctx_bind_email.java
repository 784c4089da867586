/*
 * Extends mcld_ctx with mobile, user, pass, email and lang strings. The isMD5Pwd flag starts
 * false.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_bind_email extends mcld_ctx {
    public String mobile;
    public String user;
    public String pass;
    public String email;
    public String lang;
    public boolean isMD5Pwd = false; //是否已经MD5加密
}
