/*
 * Extends mcld_ctx with an array of mcld_cls_network entries and one mcld_cls_dns.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_net_set extends mcld_ctx {

    public mcld_cls_network[]  networks;
    public mcld_cls_dns            dns; 
}
