/*
 * Subclass of mcld_ctx that adds one int field, check, which starts at 1.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_upgrade_get extends mcld_ctx
{
    public int check = 1;
}
