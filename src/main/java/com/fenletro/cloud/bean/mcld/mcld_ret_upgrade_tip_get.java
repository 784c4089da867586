package com.fenletro.cloud.bean.mcld;

/**
 * Upgrade tip reply; desc, when present, holds the text to display.
 */
public class mcld_ret_upgrade_tip_get extends mcld_ret {
	
	/**
	 * handler 结果
	 */
	public String result;
	
	/**
	 * 升级提示详细信息 [literal升级文字说明，如果有则显示]
	 */
	public String desc;
}
