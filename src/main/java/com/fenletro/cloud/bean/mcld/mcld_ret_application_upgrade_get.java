/*
 * Reply with desc and url; its own result field hides the one inherited from mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_application_upgrade_get extends mcld_ret {
	public String desc;
	public String result;
	public String url;
}
