/*
 * Extends mcld_ctx with srv, user and passwd strings for creating an account.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_create extends mcld_ctx {
    public String srv;
    public String user;
    public String passwd;
}
