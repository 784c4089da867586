/*
 * Extends mcld_ctx with only the userName string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_faq_info_get extends mcld_ctx {
    public String userName;
}
