/*
 * Reply subclass that holds one array of mcld_cls_ipcs entries.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_ipcs_get extends mcld_ret {
	public mcld_cls_ipcs[] cls_ipcs;
}
