/*
 * Request context that extends mcld_ctx with three strings: lan, type and version.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_update_info_get extends mcld_ctx
{
    public String lan;
    public String type;
    public String version;
}
