/*
 * Extends mcld_ctx with two integer fields, x and y.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_ptz_ctrl extends mcld_ctx {
    public int x;
    public int y;
}
