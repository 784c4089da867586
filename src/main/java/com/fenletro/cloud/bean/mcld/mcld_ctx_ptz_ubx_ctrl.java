/*
 * Extends mcld_ctx with a single integer field, z.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_ptz_ubx_ctrl extends mcld_ctx {
    public int z;
}
