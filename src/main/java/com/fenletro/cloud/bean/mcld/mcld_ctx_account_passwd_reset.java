/*
 * Extends mcld_ctx with the user name plus old and new passwords.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_passwd_reset extends mcld_ctx {
    public String user;
    public String old_passwd;
    public String new_passwd;
}
