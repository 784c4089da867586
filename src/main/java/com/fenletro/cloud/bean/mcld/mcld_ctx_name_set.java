/*
 * Extends mcld_ctx with the single name string to set.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_name_set extends mcld_ctx {
    public String name;
}
