/*
 * Extends mcld_ctx with the user name and the now_lang language string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_recovery extends mcld_ctx {
    public String user;
    public String now_lang;
}
