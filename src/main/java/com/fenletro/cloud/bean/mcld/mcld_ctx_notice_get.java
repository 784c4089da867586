/*
 * Extends mcld_ctx with only the user string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_notice_get extends mcld_ctx {
    public String user;
}
