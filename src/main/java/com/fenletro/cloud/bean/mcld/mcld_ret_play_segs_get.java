/*
 * Reply subclass that holds one array of mcld_cls_segs entries.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_play_segs_get extends mcld_ret {
	public mcld_cls_segs[] list_cls_segs;
}
