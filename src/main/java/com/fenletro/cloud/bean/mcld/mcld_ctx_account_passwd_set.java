/*
 * Extends mcld_ctx with an is_guest integer plus old and new passwords.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_passwd_set extends mcld_ctx {
    public int is_guest;
    public String old_passwd;
    public String new_passwd;
}
