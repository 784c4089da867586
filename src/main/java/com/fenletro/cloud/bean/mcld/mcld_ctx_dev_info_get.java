/*
 * Extends mcld_ctx with an sn hiding the inherited one, plus localDevIp.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_dev_info_get extends mcld_ctx {
    public String sn;
    public String localDevIp;
}
