/*
 * Extends mcld_ctx with a single enable integer.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exsw_set extends mcld_ctx {
    public int enable;
}
