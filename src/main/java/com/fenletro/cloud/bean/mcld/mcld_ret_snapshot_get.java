package com.fenletro.cloud.bean.mcld;

/**
 * 获取设备后台快照返回码
 *
 */
public class mcld_ret_snapshot_get extends mcld_ret {

    /**
     * 鉴权串
     */
    public String token;
    
	/**
	 * 拍照界面后台定时下载设备快照url
	 */
	public String url;
}
