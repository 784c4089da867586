/*
 * Subclass of mcld_ctx that adds four strings: ver_from, ver_to, ver_type and lang.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_upgrade_tip_get extends mcld_ctx
{
    public String ver_from;
    public String ver_to;
    public String ver_type;
    public String lang;
}
