/*
 * Extends mcld_ctx with a single filter string for the refresh.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_devs_refresh extends mcld_ctx {
    public String filter;
}
