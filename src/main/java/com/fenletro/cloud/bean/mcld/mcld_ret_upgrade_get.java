package com.fenletro.cloud.bean.mcld;

/**
 * 固件升级信息返回码
 *
 */
public class mcld_ret_upgrade_get extends mcld_ret{	
	
	/**
	 * 当前固件版本
	 */
	public String ver_current;
	
	/**
	 * 当前最新固件版本
	 */
	public String ver_valid;
	
	/**
	 * 当前支持升级到的版本
	 */
	public String ver_extends;
	
	/**
	 * 固件升级状态
	 */
	public String status;
	
	/**
	 * 固件升级进度
	 */
	public int progress;
	
	/**
	 * 完整固件升级扩展说明
	 */
	public String prj_ext;
	
	/**
	 * 局部固件升级扩展说明
	 */
	public String hw_ext;
	
	
	/**
	 * 固件升级历史版本
	 */
	public String chang_history;
}
