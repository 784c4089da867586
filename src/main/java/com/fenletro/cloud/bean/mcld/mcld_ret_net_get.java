/*
 * Reply holding one mcld_cls_dns value and an array of mcld_cls_network entries.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_net_get extends mcld_ret {
	public mcld_cls_dns dns;
	public mcld_cls_network[] networks;
}
