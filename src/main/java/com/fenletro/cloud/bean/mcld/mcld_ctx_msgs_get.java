/*
 * Extends mcld_ctx with a filter string plus start and counts integers for paging.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_msgs_get extends mcld_ctx {
    public String filter;
    public int start;
    public int counts;
}
