/*
 * Extends mcld_ctx with an id, a flag, and start and counts integers for paging.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdevs_get extends mcld_ctx {
    public String  id;
    public int flag;
    public int start;
    public int counts;
}
