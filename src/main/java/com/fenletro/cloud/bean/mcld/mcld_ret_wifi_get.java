/*
 * Result holder for Wi-Fi values: five string fields start empty, and the int fields start at
 * zero.
 */
package com.fenletro.cloud.bean.mcld;

/**
 * Wifi信息返回码
 */
public class mcld_ret_wifi_get extends mcld_ret {

	public String smart_wifi = "";
	public String qrc = "";
	public String snc = "";
	public String sncf = "";
	public int mVoiceHighFreq, mVoiceLowFreq;
	public String wfcnr = "";
	/**
	 * 服务器转变模式
	 * 1 为中转
	 * 0 为直连
	 */
	public int trans_mode;
}
