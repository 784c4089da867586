/*
 * Extends mcld_ctx with a device sn and passwd; the sn field hides the inherited one.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_dev_add extends mcld_ctx {
    public String  sn;
    public String  passwd;
}
