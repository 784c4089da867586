/*
 * Extends mcld_ctx with the user and password strings for account activation.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_active extends mcld_ctx {
    public String user;
    public String passwd;
}
