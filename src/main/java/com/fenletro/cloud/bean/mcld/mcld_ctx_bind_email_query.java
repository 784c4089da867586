/*
 * Extends mcld_ctx with only the user name to query.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_bind_email_query extends mcld_ctx {
    public String user;
}
