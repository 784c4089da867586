/*
 * Extends mcld_ctx with a device sn that hides the inherited sn field.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_dev_del extends mcld_ctx {
    public String sn;
}
